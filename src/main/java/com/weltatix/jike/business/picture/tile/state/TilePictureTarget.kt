/*
 * Glide view target that hands loaded resources to a TilePictureView. A File is passed by its
 * absolute path, a Bitmap is shown as a preview or as the full image depending on the preview
 * flag, and other types are ignored.
 */
package com.weltatix.jike.business.picture.tile.state

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomViewTarget
import com.weltatix.jike.business.picture.tile.TilePictureView
import java.io.File

open class TilePictureTarget<T>(view: TilePictureView, private var preview: Boolean = false) : CustomViewTarget<TilePictureView, T>(view) {
    /**
     * Last delivered resource, kept so onResourceCleared can pass it to setRegionBitmap.
     */
    private var resource: T? = null
    override fun onResourceCleared(placeholder: Drawable?) {
        when {
            //非预览
            preview.not() -> {
                (resource as? Bitmap)?.let {
                    view.setRegionBitmap(it)
                }
            }
        }
    }

    /**
     * Does nothing on failure, so the view keeps its current content.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {

    }

    override fun onResourceReady(resource: T, transition: com.bumptech.glide.request.transition.Transition<in T>?) {
        this.resource = resource
        when {
            // 图片路径
            resource is File -> {
                view.setImageUri(resource.absolutePath)
            }
            resource is Bitmap -> {
                when (preview) {
                    true -> view.setImagePreview(resource)
                    else -> view.setImageBitmap(resource)
                }
            }
        }
    }
}
