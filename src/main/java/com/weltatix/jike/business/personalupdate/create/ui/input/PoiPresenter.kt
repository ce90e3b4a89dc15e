/*
 * Links the location picker view to a stream of picked places. Places tapped in the picker's
 * suggestion list and places returned from the search screen both reach poiSubject, and a tap in
 * the list also sends a click event to the stats service. observePoi records the last place and
 * drops repeats. Poi.NONE stands for no place: the output maps it to null, and setInput clears the
 * picker for it.
 */
package com.weltatix.jike.business.personalupdate.create.ui.input

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import com.weltatix.jike.business.lbs.ui.SearchPoiActivity
import com.weltatix.jike.business.personalupdate.create.ui.Converter
import com.weltatix.jike.business.personalupdate.create.ui.PoiPickerView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.transfer.IntentResultHelper
import com.weltatix.jike.data.server.meta.Poi
import com.weltatix.jike.helper.bindLifecycle
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class PoiPresenter(private val poiPicker: PoiPickerView, private val lifecycleOwner: LifecycleOwner, private val pageNameFunc: () -> String) : Converter<Poi, Poi?> {
    private val poiSubject = PublishSubject.create<Poi>()
    /**
     * This field is assigned only inside observePoi's filter, so the output stays null until that
     * stream has a subscriber.
     */
    private var poi = Poi.NONE

    init {

        poiPicker.poiSelections().bindLifecycle(lifecycleOwner)
                .subscribe {
                    poiSubject.onNext(it)
                    ServiceHub.statService.trackClickArgs(PageTrack.of("post_tag_recommend",pageNameFunc())
                            .addParams(mapOf("address" to it.formattedAddress, "content_type" to "LOCATION", "content" to it.name)))
                }

        poiPicker.clicks().bindLifecycle(lifecycleOwner)
                .subscribe {
                    // The current place is sent to the search screen under "lbsPoi", and a place
                    // returned under the same key goes through setInput, which updates both the
                    // picker and the stream. A result without a place is ignored.
                    IntentResultHelper(it).requestResult(Intent(it, SearchPoiActivity::class.java).putExtra("lbsPoi", output))
                            .bindLifecycle(lifecycleOwner)
                            .subscribe { bundle ->
                                val newPoi = bundle.getParcelable<Poi>("lbsPoi")
                                newPoi?.apply { setInput(this) }
                            }
                }
    }

    override val output: Poi? get() = if (poi == Poi.NONE) null else poi

    override fun setInput(t: Poi) {
        t.takeIf { it != Poi.NONE }?.let { poiPicker.setPoi(it) } ?: poiPicker.clearPoi()
        poiSubject.onNext(t)
    }

    fun observePoi(): Observable<Poi> {
        return poiSubject.filter {
            val changed = this.poi != it
            this.poi = it
            return@filter changed
        }
    }

    fun setPois(pois: List<Poi>) {
        poiPicker.setPois(pois)
    }

    // The names the create-post presenter uses.
    fun changes(): Observable<Poi> = observePoi()

    fun updatePoi(t: Poi) = setInput(t)

    fun getSelectedPoi(): Poi? = output
}
