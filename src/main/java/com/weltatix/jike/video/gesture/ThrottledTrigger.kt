/*
 * Splits repeated triggers into single and double clicks on the main thread. A trigger schedules
 * onSingleClick 250 ms later. A second trigger within 250 ms of the previous one cancels that
 * pending call and runs onDoubleClick at once.
 */
package com.weltatix.jike.video.gesture

import android.os.Handler
import android.os.Looper

abstract class ThrottledTrigger protected constructor() {
    private var lastTriggerTime: Long = 0
    private val handler = Handler(Looper.getMainLooper())
    private val pendingRunnable = Runnable { onSingleClick() }

    fun trigger() {
        val now = System.currentTimeMillis()
        // The window is measured from the last trigger of any kind, so triggers at 0, 200 and 400
        // ms give two double clicks and no single click.
        if (now - lastTriggerTime < DOUBLE_CLICK_DELAY) {
            handler.removeCallbacks(pendingRunnable)
            onDoubleClick()
        } else {
            handler.postDelayed(pendingRunnable, DOUBLE_CLICK_DELAY)
        }
        lastTriggerTime = now
    }

    fun cancel() {
        // Drops only the pending single click; lastTriggerTime is kept.
        handler.removeCallbacks(pendingRunnable)
    }

    protected abstract fun onSingleClick()

    protected abstract fun onDoubleClick()

    companion object {
        private const val DOUBLE_CLICK_DELAY: Long = 250
    }
}
