/*
 * Binds one image cell of the picker. The views are injected by the base class's ButterKnife call,
 * which runs before this init, so the click streams here can use them. Each stream reads the
 * current item at click time, so taps before the first bind do nothing. bind then draws the check
 * state, the selection outline and the dimming.
 */
package com.weltatix.jike.business.picture.adapter

import android.view.View
import android.widget.ImageView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.picture.model.MediaItem
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class ImagePickViewHolder(itemView: View, private val listener: MediaPickAdapterCallbacks.Callback?) : MediaPickAdapterCallbacks(itemView) {
    @BindView(R.id.lay_check)
    lateinit var layCheck: View

    @BindView(R.id.iv_check)
    lateinit var ivCheckBox: ImageView

    @BindView(R.id.iv_pic)
    lateinit var image: ImageView
    @BindView(R.id.mask)
    lateinit var mask: View

    init {
        // The yellow square-cornered stroke on the mask outlines a checked cell. It is applied
        // once here because bind only toggles the mask's visibility.
        val decorator = ViewDecorator.newStroke(R.color.jike_yellow)
                .setStrokeWidth(3f)
                .setCornerRadius(0f)
        decorator.applyTo(mask)

        // Each gesture goes to a different callback. A tap on the check area toggles the item, a
        // tap on the image opens it, and a long press goes to onLongClick.
        RxView.clicks(layCheck).subscribe { item?.let { listener?.onCheck(it) } }
        RxView.clicks(image).subscribe { item?.let { listener?.onClick(it) } }
        RxView.longClicks(image).subscribe { item?.let { listener?.onLongClick(it) } }
    }

    fun bind(data: MediaItem, checked: Boolean, dimmed: Boolean) {
        setImageAlpha(dimmed)

        // A checked cell is never dimmed. The earlier setImageAlpha call is overridden to full
        // alpha, so when the selection is full, only the unchecked cells drop to 0.3.
        if (checked) {
            ivCheckBox.setColorFilter(ivCheckBox.context.color(R.color.text_dark_gray))
            ViewDecorator.bindColorBackground(ivCheckBox, R.color.jike_yellow)
            mask.visibility = View.VISIBLE
            setImageAlpha(false)
        } else {
            ivCheckBox.setColorFilter(ivCheckBox.context.color(R.color.white))

            // The unchecked box gets a white 1-wide outline filled with black_ar08.
            // Float.MAX_VALUE as the corner radius rounds it fully.
            val decorator = ViewDecorator.newStroke(R.color.white)
                    .setStrokeWidth(1f)
                    .setCornerRadius(Float.MAX_VALUE)
                    .setFillColorRes(R.color.black_ar08)
            decorator.applyTo(ivCheckBox)
            mask.visibility = View.GONE
        }

        RgGlideRequests.with(image)
                .asBitmap()
                .load(data.path)
                .placeholder(R.drawable.round_rect_radius_2_img_placeholder)
                .intoImageView(image)
    }

    private fun setImageAlpha(dimmed: Boolean) {
        image.alpha = if (dimmed) 0.3f else 1.0f
    }
}
