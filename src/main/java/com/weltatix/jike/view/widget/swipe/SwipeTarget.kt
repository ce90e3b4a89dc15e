/*
 * The contract SwipeController drives: an offset it animates, a scroll hook for drags, and the
 * checks and sizes it reads.
 */
package com.weltatix.jike.view.widget.swipe

import android.content.Context

interface SwipeTarget {
    var offset: Int
    fun scrollBy(dy: Int)
    fun onSwipeRelease()
    val maxHeight: Int
    fun canSwipe(): Boolean
    val context: Context?
    val headerOffset: Int
}
