/*
 * Logs each message with the milliseconds since the previous call, zero on the first, to time
 * camera steps.
 */
package com.weltatix.jike.camera

import com.weltatix.jike.core.log.Logger

internal object CameraTrace {

    private var lastTimestamp = 0L

    fun logElapsed(message: String) {
        val t = System.currentTimeMillis()
        val offset = if (lastTimestamp == 0L) 0L else t - lastTimestamp
        Logger.withTag("CameraTrackLog").info("$message + $offset ms")
        lastTimestamp = t
    }
}
