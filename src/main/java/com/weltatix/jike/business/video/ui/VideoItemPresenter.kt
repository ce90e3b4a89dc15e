/*
 * Adapts a VideoPlayLayout and a VideoListController to the VideoView interface, turning player
 * callbacks into layout and controller updates. It keeps the current aspect ratio, 16:9 by
 * default, which onReuse or a size report updates and reset restores. A LoadingTimeoutHelper is
 * scheduled when loading starts and cancelled once the player reports its size; its slow hint goes
 * through the controller's error display.
 */
package com.weltatix.jike.business.video.ui

import android.graphics.Bitmap
import com.weltatix.jike.business.video.ui.widget.VideoListController
import com.weltatix.jike.player.VideoPlayerControl
import com.weltatix.jike.video.gesture.LoadingTimeoutHelper
import com.weltatix.jike.video.ui.VideoContainer
import com.weltatix.jike.video.ui.VideoView
import com.weltatix.jike.video.ui.VideoView.ViewState
import com.weltatix.jike.video.ui.list.contract.VideoOverlay
import com.weltatix.jike.video.ui.widget.VideoPlayLayout

class VideoItemPresenter(
        list: VideoOverlay,
        private val layVideoPlay: VideoPlayLayout,
        private val layController: VideoListController) : VideoView {

    private val callback = object : LoadingTimeoutHelper(layVideoPlay) {
        override fun showSlowHint(s: String?) {
            layController.showError(s)
        }
    }

    /**
     * About 1.78; restored by reset.
     */
    private var aspectRatio = 16f / 9

    init {
        layVideoPlay.setFitMode(VideoPlayLayout.FitMode.FIT_MODE_CENTER)
        // The replay callback is only wired when the list supplies a progress bar.
        list.getProgressBar()?.let { layController.setReplayCallback(it) }
    }

    override fun getContainer(): VideoContainer {
        return layVideoPlay
    }

    fun getLayVideoPlay(): VideoPlayLayout {
        return layVideoPlay
    }

    fun getAspectRatio(): Float {
        return aspectRatio
    }

    /**
     * With resetLayout false the layout keeps its state, but the controller and ratio are still
     * reset.
     */
    fun reset(resetLayout: Boolean) {
        if (resetLayout) {
            layVideoPlay.reset()
        }
        layController.reset()
        aspectRatio = 16f / 9
    }

    override fun updateViewState(viewState: ViewState) {
        when (viewState) {
            ViewState.VIEW_STATE_RESET -> {
                reset(true)
                layController.resetProgress()
            }
            ViewState.VIEW_STATE_ERROR -> layController.showError("加载失败")
            // Cancelled again in setWidthHeightRatio.
            ViewState.VIEW_STATE_LOAD_START -> callback.scheduleTimeout()
            ViewState.VIEW_STATE_INVALID -> layController.setSeeking(false)
            else -> {
            }
        }
    }

    override fun updatePlaybackState(progress: Int) {
        layController.setPlayState(progress)
    }

    /**
     * Applies the given frame and ratio unconditionally, unlike setWidthHeightRatio.
     */
    override fun onReuse(bitmap: Bitmap?, ratio: Float) {
        layVideoPlay.setCurrentFrame(bitmap)
        updateAspectRatio(ratio)
    }

    override fun setWidthHeightRatio(ratio: Float) {
        // A reported ratio is only adopted when checkCurrentFrame is false, so a reused frame
        // keeps its ratio; the timeout is cancelled either way.
        if (!layVideoPlay.checkCurrentFrame()) {
            updateAspectRatio(ratio)
        }
        callback.cancelTimeout()
    }

    private fun updateAspectRatio(ratio: Float) {
        aspectRatio = ratio
        layVideoPlay.setW2hRatio(ratio)
        layController.setSeeking(true)
    }

    override fun setupVideoController(controller: VideoPlayerControl) {
        layController.setVideoController(controller)
    }
}
