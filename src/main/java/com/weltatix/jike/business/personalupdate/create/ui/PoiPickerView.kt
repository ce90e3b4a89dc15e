/*
 * Declares the place picker. It shows a list of Poi, sets or clears the chosen one and toggles
 * visibility. It also streams clicks carrying the activity and chosen Poi values. The last four
 * methods forward to these under the presenters' names.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import com.weltatix.jike.data.server.meta.Poi
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

interface PoiPickerView {
    fun showPois(pois: List<Poi>)
    /**
     * Accepts null; clearPoi shows the empty state.
     */
    fun setPoi(poi: Poi?)

    fun clickObservable(): Observable<RgGenericActivity<*>>
    fun observePoi(): Observable<Poi>

    fun clearPoi()
    fun setPoiVisible(visible: Boolean)

    // The presenters' names.
    fun setPois(list: List<Poi>) = showPois(list)
    fun clicks(): Observable<RgGenericActivity<*>> = clickObservable()
    fun poiSelections(): Observable<Poi> = observePoi()
    fun showPicker(show: Boolean) = setPoiVisible(show)
}
