/*
 * A Glide CustomViewTarget that stores the delivered resource for subclasses instead of drawing
 * it, and ignores load failures.
 */
package com.weltatix.jike.glide

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

open class ViewTarget<T>(view: View) : CustomViewTarget<View, T>(view) {

    protected var resource: T? = null
        private set
    /**
     * Set when the resource is cleared and reset when a new load starts; while it is set, a ready
     * resource is not stored.
     */
    private var placeholderShown = false

    override fun onResourceCleared(placeholder: Drawable?) {
        placeholderShown = true
        resource = null
    }

    override fun onResourceReady(resource: T, transition: Transition<in T>?) {
        if (!placeholderShown) {
            this.resource = resource
        }
    }

    override fun onResourceLoading(placeholder: Drawable?) {
        super.onResourceLoading(placeholder)
        placeholderShown = false
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
    }
}
