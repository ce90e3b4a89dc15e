package com.weltatix.jike.business.picture.tile.state

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.a.d
import com.weltatix.jike.business.picture.tile.TilePictureView
import java.io.File

open class TilePictureTarget<T>(view: TilePictureView, private var preview: Boolean = false) : d<TilePictureView, T>(view) {
    private var resource: T? = null
    /**
     * On clear, a loaded full bitmap is handed back as the region bitmap; previews are skipped.
     */
    override fun a(placeholder: Drawable?) {
        when {
            //非预览
            preview.not() -> {
                (resource as? Bitmap)?.let {
                    a.setRegionBitmap(it)
                }
            }
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {

    }

    /**
     * The resource is kept for the clear callback. Files go through the path, so large images can
     * be decoded as tiles.
     */
    override fun onResourceReady(resource: T, transition: com.bumptech.glide.request.b.d<in T>?) {
        this.resource = resource
        when {
            // 图片路径
            resource is File -> {
                a.setImageUri(resource.absolutePath)
            }
            resource is Bitmap -> {
                when (preview) {
                    true -> a.setImagePreview(resource)
                    else -> a.setImageBitmap(resource)
                }
            }
        }
    }
}
