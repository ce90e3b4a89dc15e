/*
 * Exposes VideoPlayer through VideoSurface, forwarding each call to one player kept for the
 * facade's lifetime.
 */
package com.weltatix.jike.player

import android.content.Context
import android.view.TextureView
import android.view.View
import com.weltatix.jike.player.model.VideoUrl

class VideoPlayerFacade(host: Context) : VideoSurface {
    private val player = VideoPlayer(host)

    override fun release() {
        // Only stops playback and keeps the player for the next load; stop is what frees it.
        player.reset()
    }

    override fun load(videoUrl: VideoUrl, videoListener: VideoEventListener) {
        player.play(videoUrl, videoListener)
    }

    override fun setSurface(view: TextureView?) {
        player.setVideoView(view)
    }

    override fun setContainerView(view: View?) {
        player.setKeepScreenOnView(view)
    }

    /**
     * Sets whether the player plays once it is ready; the mute state is left as it is.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        player.playWhenReady(playWhenReady)
    }

    override fun stop() {
        // Frees the ExoPlayer and drops the listener; a later load or setSurface builds a fresh
        // player.
        player.release()
    }

    override fun getControl() =
            player.getController()
}
