/*
 * Shows the location name of an OriginalPost that has a poi, using takeIfVisible to decide whether
 * tvPoi gets filled.
 */
package com.weltatix.jike.business.sso.ui.ugc

import io.belvinor.jellow.R

import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.belvinor.android.sdk.core.view.takeIfVisible

/**
 * A presenter to bind poi of ugc message to view
 */
class ShareUgcPoiPresenter(activity: RgGenericActivity<*>) : UgcSharePresenter(activity) {

    @BindView(R.id.tv_poi)
    lateinit var tvPoi: TextView

    fun bindPoi(ugcMessage: UgcMessage) {
        tvPoi.takeIfVisible(true) { ugcMessage is OriginalPost && ugcMessage.hasPoi() }?.apply {
            // The cast repeats the check from the predicate, because the type test inside the
            // lambda does not smart-cast ugcMessage here.
            text = (ugcMessage as OriginalPost).poi.name
        }
    }

}
