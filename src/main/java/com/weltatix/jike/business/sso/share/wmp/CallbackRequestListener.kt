/*
 * Bridges a Glide bitmap load to a plain callback, so a caller waiting on the load is released
 * whether the image arrives or fails.
 */
package com.weltatix.jike.business.sso.share.wmp

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class CallbackRequestListener(private val callback: () -> Unit) : RequestListener<Bitmap> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        // Returning false leaves Glide's normal failure handling to the target.
        callback()
        return false
    }

    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        callback()
        return false
    }
}
