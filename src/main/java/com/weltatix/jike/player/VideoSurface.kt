package com.weltatix.jike.player

import android.view.TextureView
import android.view.View

import com.weltatix.jike.player.model.VideoUrl

/**
 * Binds a player to a TextureView and loads a VideoUrl, reporting progress through
 * VideoEventListener.
 */
interface VideoSurface {

    fun setSurface(surface: TextureView?)

    /**
     * The view that shows the video; the screen stays on while it plays.
     */
    fun setContainerView(view: View?)

    fun load(url: VideoUrl, listener: VideoEventListener)

    fun release()

    fun setPlayWhenReady(playWhenReady: Boolean)

    fun stop()

    fun getControl(): VideoPlayerControl?
}
