package com.weltatix.jike.business.personalupdate.create.ui

import com.weltatix.jike.data.server.meta.Poi
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.t

interface PoiPickerView {
    fun setPois(list: List<Poi>)
    /**
     * Accepts null, matching poiSelections, which can also emit null.
     */
    fun setPoi(poi: Poi?)

    val activityEvents: t<RgGenericActivity<*>>
    val poiSelections: t<Poi?>

    fun clear()
    fun setLoading(loading: Boolean)
}
