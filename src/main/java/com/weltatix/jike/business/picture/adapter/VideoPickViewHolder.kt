/*
 * Video cell of the picker. A tap on the cell forwards its bound item to onClick. bind shows the
 * thumbnail, the formatted duration and the dimming.
 */
package com.weltatix.jike.business.picture.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.picture.model.MediaItem
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.video.VideoUtils
import io.belvinor.jellow.R

class VideoPickViewHolder(itemView: View, callback: MediaPickAdapterCallbacks.Callback?) : MediaPickAdapterCallbacks(itemView) {
    @BindView(R.id.iv_pic)
    lateinit var image: ImageView
    @BindView(R.id.tv_duration)
    lateinit var tvDuration: TextView

    init {
        // The click work runs in doOnNext with an empty subscribe. Taps made before any bind find
        // no item and are ignored.
        RxView.clicks(itemView)
                .doOnNext { item?.let { callback?.onClick(it) } }
                .subscribe()
    }

    fun bind(data: MediaItem, dimmed: Boolean) {
        RgGlideRequests.with(itemView)
                .load(data.label)
                .placeholder(R.drawable.round_rect_radius_6_img_placeholder)
                .intoImageView(image)

        tvDuration.text = VideoUtils.formatDuration(data.duration)

        // The adapter passes hasSelected as dimmed, so video cells fade to 0.3 as soon as any
        // image is selected.
        image.alpha = if (dimmed) 0.3f else 1.0f
    }

}
