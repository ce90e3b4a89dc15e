/*
 * Glide view target that puts one loaded bitmap into both the personal header background and the
 * toolbar background. When the image is ready, the header shows it either plainly or blurred, and
 * the toolbar always shows it plainly. When Glide clears the request, the same bitmap is recycled
 * from both views. The bitmap field links those two callbacks.
 */
package com.weltatix.jike.business.personal.domain

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.weltatix.jike.business.personal.widget.PersonalHeaderBackgroundLayout
import com.weltatix.jike.business.personal.widget.PersonalToolbarBgImageView
import com.weltatix.jike.glide.recycleBitmap

class PersonalHeaderBitmapTarget(
        private val headerBg: PersonalHeaderBackgroundLayout,
        private val toolbarBag: PersonalToolbarBgImageView,
        private val plain: Boolean = false
) : CustomViewTarget<PersonalHeaderBackgroundLayout, Bitmap>(headerBg) {

    /**
     * The last bitmap handed over by onResourceReady. It is null before the first load and after a
     * clear.
     */
    private var bitmap: Bitmap? = null

    // Drops the last loaded bitmap from the views when the resource is cleared
    override fun onResourceCleared(drawable: Drawable?) {
        bitmap?.let {
            headerBg.firstImage.recycleBitmap(it)
            toolbarBag.recycleBitmap(it)
        }
        bitmap = null
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        bitmap = resource
        // With plain set, the raw image goes straight into firstImage. Otherwise setBlurBitmap
        // receives it.
        if (plain)
            headerBg.firstImage.setImageBitmap(resource)
        else
            headerBg.setBlurBitmap(resource)
        toolbarBag.setImageBitmap(resource)
    }

    /**
     * A failed load leaves both views unchanged.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
    }
}
