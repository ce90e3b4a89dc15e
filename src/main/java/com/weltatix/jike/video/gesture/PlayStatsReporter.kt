/*
 * Collects the stats for one playback and sends them as a single tracking event. onPlayFinish
 * opens a session, marked by startPosition, and setVideoUrl with recordFirstFrame measures the
 * time to the first frame. updateProgress stores the progress and schedules report 100 ms later,
 * and report sends the stats and closes the session. If onPlayFinish arrives again for a position
 * that has a report pending, that report is dropped; a different position sends it first.
 */
package com.weltatix.jike.video.gesture

import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.video.VideoHandlerRegistry
import com.weltatix.jike.video.ui.VideoPlayerManager

/**
 * Helper class for reporting video play statistics
 * Tracks video playback metrics and reports them to analytics
 */
class PlayStatsReporter(private val host: VideoContent) {
    private var autoPlay = false
    private var firstFrameTime = 0.0
    private var hostName: String? = null
    private var startTimeMillis = 0L
    private var progressSeconds = 0.0
    
    private var startPosition = -1
    private var pendingPosition = -1
    /**
     * Bound to the looper of the constructing thread, so delayed reports run on that thread.
     */
    private val handler = Handler()
    /**
     * Sends the stats and marks that no report is pending any more.
     */
    private val delayedReport = Runnable {
        report()
        pendingPosition = -1
    }
    
    fun onPlayFinish(autoPlay: Boolean, position: Int) {
        // A non-negative pendingPosition means a report is still scheduled.
        if (pendingPosition >= 0) {
            handler.removeCallbacks(delayedReport)
            // For the same position the scheduled report is cancelled and nothing is sent; the
            // session stays open.
            if (position == pendingPosition) {
                pendingPosition = -1
                return
            } else {
                // Another position: report the pending stats right away
                delayedReport.run()
            }
        }
        recordStart(autoPlay, position)
    }
    
    private fun recordStart(autoPlay: Boolean, position: Int) {
        // Allows only one open session at a time, until report closes it.
        if (startPosition >= 0) {
            return // Already recorded
        }
        
        startPosition = position
        VideoHandlerRegistry.trackHandler.trackEvent("video_play_finish")
        
        // The stored flag comes from whether the player manager is playing this host; the
        // parameter only picks the defaults for first-frame time and host name.
        this.autoPlay = VideoPlayerManager.getInstance().isPlayingHost(host)
        // A value of -1.0 marks that no first frame has been measured yet.
        firstFrameTime = if (autoPlay) 0.0 else -1.0
        
        if (!autoPlay) {
            hostName = null
        }
    }
    
    fun setVideoUrl(videoUrl: String) {
        hostName = Uri.parse(videoUrl).host
        startTimeMillis = System.currentTimeMillis()
    }
    
    fun recordFirstFrame() {
        // Works only once after each setVideoUrl, because it resets the start time; for example,
        // 1250 ms elapsed gives 1.25.
        if (startTimeMillis > 0) {
            firstFrameTime = (System.currentTimeMillis() - startTimeMillis) / 1000.0
            startTimeMillis = 0
            if (ServiceHub.storeService.getOrDefault("video_show_first_frame_duration", false)) {
                Toaster.showText("first frame $firstFrameTime s")
            }
        }
    }
    
    fun updateProgress(position: Int, progressMillis: Int) {
        progressSeconds = progressMillis / 1000.0
        handler.removeCallbacks(delayedReport)
        
        // A negative position sends the report right away instead of scheduling it.
        if (position < 0) {
            delayedReport.run()
        } else {
            pendingPosition = position
            handler.postDelayed(delayedReport, 100)
        }
    }
    
    private fun report() {
        // Does nothing without an open session, and closes the session so repeated calls send
        // nothing.
        if (startPosition >= 0) {
            val stats = HashMap<String, Any>().apply {
                put("auto_play", autoPlay)
                put("first_frame_time", firstFrameTime)
                // The host name is left out when it is null or empty.
                hostName?.takeUnless { TextUtils.isEmpty(it) }?.let {
                    put("host_name", it)
                }
                put("video_duration", host.video.duration / 1000.0)
                put("current_progress", progressSeconds)
            }
            
            VideoHandlerRegistry.trackHandler.trackWithParams(host, stats)
            startPosition = -1
        }
    }
}
