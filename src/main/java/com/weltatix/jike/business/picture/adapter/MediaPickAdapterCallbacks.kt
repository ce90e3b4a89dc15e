/*
 * Base holder for picker cells. Its init binds the annotated views before any subclass init runs,
 * and it keeps the bound item that click handlers read at click time. Callback carries the check,
 * click and long-click events.
 */
package com.weltatix.jike.business.picture.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.weltatix.jike.business.picture.model.MediaItem

abstract class MediaPickAdapterCallbacks(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        ButterKnife.bind(this, itemView)
    }

    var item: MediaItem? = null

    interface Callback {
        fun onCheck(item: MediaItem)

        fun onClick(item: MediaItem?)

        fun onLongClick(item: MediaItem)
    }

}
