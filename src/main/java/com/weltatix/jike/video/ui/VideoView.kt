/*
 * The contract between a video view and the presenter that plays into it: the presenter pushes the
 * view state, the ratio, the size and the playback state, and draws into the container's texture.
 */
package com.weltatix.jike.video.ui

import android.graphics.Bitmap
import android.view.TextureView
import com.weltatix.jike.player.VideoPlayerControl

/**
 * A view that shows the video of a presenter (video/player/BasePresenter): the presenter draws
 * into its container and reports the loading state, the first frame, the size and the playback
 * state to it.
 */
interface VideoView {

    enum class ViewState {
        VIEW_STATE_RESET,
        VIEW_STATE_LOAD_START,
        VIEW_STATE_ERROR,
        VIEW_STATE_INVALID
    }

    fun getContainer(): VideoContainer

    /**
     * This may be null when the container returns no texture.
     */
    fun getRenderTarget(): TextureView? = getContainer().getTextureView()

    /**
     * What made this view play, sent along when the video's URL is asked for: "user" for a view
     * the user opened.
     */
    fun getTriggerType(): String = "user"

    fun updateViewState(state: ViewState)

    /**
     * The presenter's video is shown again: its last frame (if it has one) and its width to height
     * ratio.
     */
    fun onReuse(frame: Bitmap?, ratio: Float)

    fun setWidthHeightRatio(ratio: Float)

    /**
     * The player's state: 1 idle, 2 buffering, 3 ready, 4 ended.
     */
    fun updatePlaybackState(state: Int)

    /**
     * Does nothing unless a view overrides it; the ratio comes separately through
     * setWidthHeightRatio.
     */
    fun setVideoSize(width: Int, height: Int) {
    }

    fun setupVideoController(controller: VideoPlayerControl)
}
