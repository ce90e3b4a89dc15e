package com.weltatix.jike.business.personalupdate.create.ui

import com.weltatix.jike.data.server.meta.Poi
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

interface PoiPickerView {
    fun setPois(list: List<Poi>)
    /**
     * Accepts null; clearPoi shows the empty state.
     */
    fun setPoi(poi: Poi?)

    fun clicks(): Observable<RgGenericActivity<*>>
    fun poiSelections(): Observable<Poi>

    fun clearPoi()
    fun showPicker(show: Boolean)
}
