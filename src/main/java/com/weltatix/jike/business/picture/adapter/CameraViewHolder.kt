/*
 * Camera tile holder: any tap on the whole item calls the callback's onClick with a null item, if
 * a callback is set.
 */
package com.weltatix.jike.business.picture.adapter

import android.view.View
import com.jakewharton.rxbinding2.view.RxView

class CameraViewHolder(itemView: View, callback: MediaPickAdapterCallbacks.Callback?) : MediaPickAdapterCallbacks(itemView) {
    init {
        RxView.clicks(itemView)
                .subscribe { callback?.onClick(null) }
    }
}
