package com.weltatix.jike.business.picture.adapter

import android.view.View
import com.b.a.b.b_2

class CameraViewHolder(itemView: View, callback: MediaPickAdapterCallbacks.Callback?) : MediaPickAdapterCallbacks(itemView) {
    init {
        // Passes null so the callback can tell the camera cell apart from a media item.
        b_2.c(itemView)
                .e { callback?.onClick(null) }
    }
}
