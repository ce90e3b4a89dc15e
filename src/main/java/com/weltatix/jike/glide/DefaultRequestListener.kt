/*
 * A no-op Glide RequestListener: both callbacks return false, so Glide still runs its normal
 * target handling, and subclasses override only the callback they need.
 */
package com.weltatix.jike.glide

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

open class DefaultRequestListener<T> : RequestListener<T> {
    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<T>, isFirstResource: Boolean): Boolean {
        return false
    }

    override fun onResourceReady(resource: T, model: Any, target: Target<T>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        return false
    }
}
