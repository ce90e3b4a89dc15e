/*
 * An ImageView target that fires an optional ReadyCallback after each resource is set. When a
 * TransitionDrawable crossfade is running, the call is delayed by 200 ms and skipped if a later
 * resource has replaced that drawable.
 */
package com.weltatix.jike.glide.target

import android.graphics.drawable.TransitionDrawable
import android.widget.ImageView
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.weltatix.jike.glide.ReadyCallback

abstract class TransitionReadyTarget<T : Any>(view: ImageView, private val readyCallback: ReadyCallback?)
    : ImageViewTarget<T>(view) {

    override fun onResourceReady(resource: T, transition: Transition<in T>?) {
        // super sets the resource and starts any transition first, so currentDrawable already
        // reflects the new image.
        super.onResourceReady(resource, transition)

        readyCallback?.let { callback ->
            val drawable = currentDrawable
            if (drawable is TransitionDrawable) {
                // notify after the crossfade, and only if this drawable is still shown
                view.postDelayed({
                    if (drawable === currentDrawable) {
                        callback.onReady()
                    }
                }, 200)
            } else {
                callback.onReady()
            }
        }
    }
}
