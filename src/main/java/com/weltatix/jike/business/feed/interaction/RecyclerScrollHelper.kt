/*
 * Smoothly scrolls a RecyclerView to an adapter position, stretching the default scroll time and
 * bringing the target item to the top edge.
 */
package com.weltatix.jike.business.feed.interaction

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

object RecyclerScrollHelper {
    @JvmStatic
    fun smoothScrollToPosition(recyclerView: RecyclerView, position: Int, durationScale: Int = 2) {
        val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            // Multiplies the stock duration by durationScale, so with the default 2 a scroll that
            // would take 100 ms takes 200 ms.
            override fun calculateTimeForScrolling(distanceInPixels: Int): Int {
                return super.calculateTimeForScrolling(distanceInPixels) * durationScale
            }

            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
        smoothScroller.targetPosition = position
        // If no layout manager is set, nothing scrolls.
        recyclerView.layoutManager?.startSmoothScroll(smoothScroller)
    }
}
