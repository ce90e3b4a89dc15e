/*
 * Implemented by an activity that wants a callback when its edge swipe completes.
 */
package com.weltatix.jike.widget.view.swipe

interface SwipeFinishable {
    fun onSwipeFinish()
}
