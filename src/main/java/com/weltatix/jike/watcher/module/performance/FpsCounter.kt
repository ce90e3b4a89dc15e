/*
 * Measures frame rate with Choreographer. doFrame reposts itself every frame until dispose removes
 * it, and counts frames. Once more than intervalMillis has passed, it reports frames per second
 * and starts a new window.
 */
package com.weltatix.jike.watcher.module.performance

import android.annotation.TargetApi
import android.os.Build.VERSION_CODES
import android.view.Choreographer
import java.util.concurrent.TimeUnit

@TargetApi(VERSION_CODES.JELLY_BEAN)
class FpsCounter : PollingMonitor<Int>(), Choreographer.FrameCallback {

    private val choreographer: Choreographer = Choreographer.getInstance()

    private var lastFrameTimeMs = 0L
    private var frameCount = 0

    fun start() {
        choreographer.postFrameCallback(this)
    }

    override fun dispose() {
        choreographer.removeFrameCallback(this)
    }

    override fun doFrame(frameTimeNanos: Long) {
        val currentTime = TimeUnit.MILLISECONDS.convert(frameTimeNanos, TimeUnit.NANOSECONDS)
        // The first frame only sets the baseline. Example: 31 frames over 510 ms gives 31000 / 510
        // = 60 after integer division.
        if (lastFrameTimeMs > 0L) {
            val duration = currentTime - lastFrameTimeMs
            frameCount += 1
            if (duration > intervalMillis) {
                val fps = (frameCount * 1000 / duration).toInt()
                lastFrameTimeMs = currentTime
                frameCount = 0
                callback(fps)
            }
        } else {
            lastFrameTimeMs = currentTime
        }

        choreographer.postFrameCallback(this)
    }
}
