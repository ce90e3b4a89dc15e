/*
 * Polls a player for position, duration and buffered amount and passes changes to onProgress, but
 * keeps polling only while the player is in the ready state and the widget is visible. Subclasses
 * supply the player and the posting primitives. setVisible and setPlayerState set two flags, and
 * shouldUpdate uses them to start or cancel the self-reposting updateRunnable. Each tick goes
 * through computeProgress, which compares against the last reported values so repeated identical
 * readings are not reported.
 */
package com.weltatix.jike.video.ui.widget

import com.weltatix.jike.player.VideoPlayerControl

abstract class ProgressTracker {

    private var lastPosition: Long = 0
    private var lastDuration: Long = 0
    private var lastBuffer: Long = 0

    private var playing: Boolean = false
    private var visible: Boolean = false

    protected abstract fun getPlayer(): VideoPlayerControl?

    protected abstract fun onProgress(duration: Long, position: Long, buffer: Long)

    protected abstract fun removeCallback(callback: Runnable)

    protected abstract fun postCallback(callback: Runnable, delay: Long)

    private val updateRunnable = object : Runnable {
        override fun run() {
            // A null player yields null, so nothing is reposted and polling stops until
            // startUpdates runs again.
            computeProgress()?.let { (position, duration) ->
                val timeToNextUpdate = AUTO_UPDATE_INTERVAL - position % AUTO_UPDATE_INTERVAL
                // Aligns ticks to 100 ms boundaries but never waits past 10 ms before the end. For
                // example, position 1234 gives 100 - 34 = 66 ms. With duration 1300 and position
                // 1295, the cap is max(-5, 0) = 0, so the next tick runs immediately.
                val delay = timeToNextUpdate.coerceIn(0, (duration - position - 10).coerceAtLeast(0))
                postCallback(this, delay)
            }
        }
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        shouldUpdate()
    }

    fun setPlayerState(state: Int) {
        playing = state == STATE_READY
        // When polling is off, one direct read still reports the position at the moment of pause
        // or stop.
        if (!shouldUpdate()) computeProgress()
    }

    private fun computeProgress(): Pair<Long, Long>? {
        return getPlayer()?.let {
            val position = it.currentPosition.toLong()
            // Raising duration to at least the position keeps position from ever exceeding
            // duration.
            val duration = maxOf(it.duration.toLong(), position)
            // Converts the percentage to milliseconds: 40% of 60000 gives 24000.
            val buffer = it.bufferPercentage * duration / 100

            // A zero duration reports nothing, and only a change in any of the three values
            // triggers onProgress.
            if (duration > 0 && (position != lastPosition || duration != lastDuration || buffer != lastBuffer)) {
                onProgress(duration, position, buffer)
                lastPosition = position
                lastDuration = duration
                lastBuffer = buffer
            }

            Pair(position, duration)
        }
    }

    private fun startUpdates() {
        // Removing first keeps at most one pending updateRunnable.
        stopUpdates()
        postCallback(updateRunnable, 0)
    }

    private fun stopUpdates() {
        removeCallback(updateRunnable)
    }

    private fun shouldUpdate(): Boolean {
        val should = playing && visible

        if (should) startUpdates() else stopUpdates()
        return should
    }

    companion object {
        private const val AUTO_UPDATE_INTERVAL: Long = 100
        private const val STATE_READY = 3
    }
}
