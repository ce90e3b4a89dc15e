/*
 * Decides whether an auto-play target should play by combining the current content host, a
 * VisibilityState and the global auto-play setting. handleAction maps integer codes to setters: 0
 * installs a visibility-check block, 1 sets visibility, 2 sets auto-play enabled, which is stored
 * via setReady, and 3 stops the view. Every setter ends in update. Once the state reports
 * initialized, update stops the view if anything is missing, or asks the VideoPlayerManager
 * singleton to play when visible.
 */
package com.weltatix.jike.video.ui.widget

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.video.VideoUtils
import com.weltatix.jike.video.model.VisibilityState
import com.weltatix.jike.video.ui.AutoPlayTarget
import com.weltatix.jike.video.ui.VideoPlayerManager

open class VideoPresenter constructor(private val view: AutoPlayTarget) {

    private val playback = VisibilityState()

    private var host: VideoContent? = null

    /**
     * The default ignores the block, so the debug string in update is never built unless a
     * subclass invokes it.
     */
    open protected fun logDebug(debugStrBlock: () -> String) {
    }

    fun canAutoPlay(): Boolean = VideoUtils.isTargetVideoEnabled()

    fun setHost(host: VideoContent) {
        this.host = host
        // A new host clears the playback state before any later action is evaluated.
        playback.clear()
    }

    fun handleAction(action: Int, arg: Any?) {
        when (action) {
            // Arguments are cast without checks, so a mismatched or null arg throws at the cast.
            0 -> @Suppress("UNCHECKED_CAST") setCheckBlock(arg as () -> Boolean)
            1 -> setVisible(arg as Boolean)
            2 -> setAutoPlayEnabled(arg as Boolean)
            3 -> stopPlayback()
        }
    }

    private fun setCheckBlock(block: () -> Boolean) {
        playback.setVisibleChecker(block)
        update()
    }

    private fun setVisible(visible: Boolean) {
        playback.setVisible(visible)
        update()
    }

    private fun setAutoPlayEnabled(enabled: Boolean) {
        playback.setReady(enabled)
        update()
    }

    private fun update() {

        if (playback.isInitialized) {
            if (isNotReady()) {
                // Not ready takes priority over visibility, so the view is told to stop even while
                // visible.
                stopPlayback()
            } else if (playback.getVisible()) {
                // host is non-null here because isNotReady returned false, which requires a host.
                VideoPlayerManager.getInstance().requestPlay(view, host!!)
            }
        }

        logDebug {
            "ready check: ${playback.isInitialized} " +
                    "parent has focus: ${playback.getReady()} " +
                    "visible: ${playback.getVisibleChecker()?.invoke()}} " +
                    "idle: ${playback.getVisible()} " +
                    "wifi: ${ServiceHub.networkService.isWifi}" +
                    " autoPlaying ${VideoPlayerManager.getInstance().getContentPreview()}"
        }
    }

    private fun isNotReady(): Boolean = host == null || !canAutoPlay() || !hasFocusAndVisible()

    /**
     * A missing checker counts as not visible, so playback cannot start before action 0 supplies
     * one.
     */
    private fun hasFocusAndVisible() = playback.getReady() && playback.getVisibleChecker()?.invoke() == true

    private fun stopPlayback() {
        view.play(false)
    }
}
