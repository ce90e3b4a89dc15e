package com.weltatix.jike.video.ui.list.touch

import android.view.MotionEvent

/**
 * receiver of touch events
 */
interface TouchEventSink {
    /**
     * Receives touch events re-sent by the interceptor.
     */
    fun dispatchEvent(event: MotionEvent)
}
