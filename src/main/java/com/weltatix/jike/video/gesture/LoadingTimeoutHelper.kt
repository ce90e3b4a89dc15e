/*
 * Shows a slow-loading hint through showSlowHint when scheduleTimeout is not followed by
 * cancelTimeout within 5000 ms. cancelTimeout clears the hint by passing null. Detaching the view
 * drops any pending hint.
 */
package com.weltatix.jike.video.gesture

import android.os.Handler
import android.view.View
import com.jakewharton.rxbinding2.view.RxView

abstract class LoadingTimeoutHelper(view: View) {

    private val handler = Handler()
    private val timeoutTask = Runnable { this.showSlowHint("加载较慢？") }

    abstract fun showSlowHint(text: String?)

    init {
        RxView.detaches(view)
                .subscribe { handler.removeCallbacks(timeoutTask) }
    }

    fun scheduleTimeout() {
        // Removing first means repeated calls restart the countdown instead of stacking hints.
        handler.removeCallbacks(timeoutTask)
        handler.postDelayed(timeoutTask, TIMEOUT.toLong())
    }

    fun cancelTimeout() {
        handler.removeCallbacks(timeoutTask)
        showSlowHint(null)
    }

    companion object {

        private const val TIMEOUT = 5000
    }
}
