/*
 * Contract a preview view uses to delegate playback, play/pause toggling and teardown.
 */
package com.weltatix.jike.video.ui.preview

import com.weltatix.jike.player.VideoPlayerControl

interface PreviewPresenter {

    fun play(videoPath: String)

    fun register()

    fun attachController(controller: VideoPlayerControl)

    fun togglePlayPause()

    fun detach()
}
