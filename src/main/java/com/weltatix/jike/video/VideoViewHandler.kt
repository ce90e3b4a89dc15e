/*
 * Hook told when video views attach or detach, with or without a position, and asked for a view
 * count.
 */
package com.weltatix.jike.video

import android.view.View

interface VideoViewHandler {
    fun onViewAttached(view: View)
    fun onViewDetached(view: View)
    fun onViewAttachedAt(view: View, index: Int)
    fun onViewDetachedAt(view: View, index: Int)
    fun getViewCount(): Int
}
