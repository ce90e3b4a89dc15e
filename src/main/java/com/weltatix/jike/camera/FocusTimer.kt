package com.weltatix.jike.camera

import android.content.Context
import android.os.Handler

/**
 * Runs the scheduled action every [INTERVAL_MS] on the main thread between start and cancel; the
 * camera uses it to refocus when it has no continuous focus mode.
 */
internal class FocusTimer(context: Context) {

    private val handler = Handler(context.mainLooper)
    private var action: (() -> Unit)? = null
    private var started = false

    private val tick = object : Runnable {
        override fun run() {
            action?.invoke()
            handler.postDelayed(this, INTERVAL_MS)
        }
    }

    fun start() {
        started = true
    }

    fun schedule(action: () -> Unit) {
        this.action = action
        handler.removeCallbacks(tick)
        if (started) {
            handler.postDelayed(tick, INTERVAL_MS)
        }
    }

    fun cancel() {
        started = false
        action = null
        handler.removeCallbacks(tick)
    }

    companion object {
        private const val INTERVAL_MS = 2000L
    }
}
