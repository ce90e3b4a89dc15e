/*
 * The timer works through one posted Runnable. Resume replaces any pending post with a fresh full
 * delay, pause removes it, and cancel sets a flag that stops later resumes from posting. The
 * caller must register it as an observer on a Lifecycle for the resume and pause calls to happen.
 */
package com.weltatix.jike.scan.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Calls [onTimeout] after [INACTIVITY_DELAY_MS] in which the page stayed resumed without a
 * result; pausing the page stops the count, resuming starts it again, [cancel] stops it for good.
 */
class InactivityTimer(context: Context, private val onTimeout: () -> Unit) : LifecycleObserver {

    private val handler = Handler(context.mainLooper ?: Looper.getMainLooper())
    private val timeout = Runnable { onTimeout() }
    private var cancelled = false

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        handler.removeCallbacks(timeout)
        if (!cancelled) {
            handler.postDelayed(timeout, INACTIVITY_DELAY_MS)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        handler.removeCallbacks(timeout)
    }

    fun cancel() {
        cancelled = true
        handler.removeCallbacks(timeout)
    }

    companion object {
        /**
         * 5 * 60 * 1000 ms is 300000 ms, which is five minutes.
         */
        private const val INACTIVITY_DELAY_MS = 5 * 60 * 1000L
    }
}
