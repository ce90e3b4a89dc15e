/*
 * Drives local preview playback: play and register go through the shared VideoStatusManager, while
 * play and pause go through the controller given to attachController.
 */
package com.weltatix.jike.video.ui.preview

import com.weltatix.jike.player.VideoPlayerControl
import com.weltatix.jike.video.player.VideoStatusManager

class LocalPreviewPresenter(val view: PreviewView) : PreviewPresenter {
    private var controller: VideoPlayerControl? = null
    /**
     * Kept as a field so detach removes the same listener instance it added; a true value hides
     * the play button.
     */
    private val muteCallback = { muted: Boolean -> view.setPlayButtonVisible(!muted) }

    override fun play(videoPath: String) {
        VideoStatusManager.instance.play(videoPath, view)
    }

    override fun register() {
        VideoStatusManager.instance.release(view)
    }

    override fun attachController(controller: VideoPlayerControl) {
        this.controller = controller
        controller.run {
            addPlayStateListener(muteCallback)
            // Playback starts as soon as a controller is attached.
            startWithFlag(1)
        }
    }

    override fun togglePlayPause() {
        // Does nothing before attachController or after detach.
        controller?.run {
            if (isPlaying) {
                pauseWithFlag(1)
            } else {
                startWithFlag(1)
            }
        }
    }

    override fun detach() {
        // Releases the view from VideoStatusManager before the listener is removed and the
        // controller dropped.
        register()
        controller?.run {
            removePlayStateListener(muteCallback)
            controller = null
        }
    }
}
