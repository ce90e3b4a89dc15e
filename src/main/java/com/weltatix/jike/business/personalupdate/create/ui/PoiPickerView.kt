package com.weltatix.jike.business.personalupdate.create.ui

import com.weltatix.jike.data.server.meta.Poi
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

interface PoiPickerView {
    fun setPois(list: List<Poi>)
    /**
     * Accepts null, matching poiSelections, which can also emit null.
     */
    fun setPoi(poi: Poi?)

    val activityEvents: Observable<RgGenericActivity<*>>
    val poiSelections: Observable<Poi?>

    fun clear()
    fun setLoading(loading: Boolean)
}
