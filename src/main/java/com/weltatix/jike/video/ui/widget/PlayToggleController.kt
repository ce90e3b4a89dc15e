/*
 * Keeps a toggle image in step with playback and decides what tapping it does. updatePlayState and
 * onPlayerState each reduce their input to one of three private states and pass it to
 * applyToggleState, which sets the icon and subscribes a click handler that acts on the player
 * returned by getPlayer. The last playing flag is stored so that a later non-completion player
 * state can be re-derived from it.
 */
package com.weltatix.jike.video.ui.widget

import android.widget.ImageView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.player.VideoPlayerControl
import io.belvinor.jellow.R

internal abstract class PlayToggleController(ivToggle: ImageView) {

    private val toggleView: ImageView = ivToggle
    private var playing = false

    abstract fun getPlayer(): VideoPlayerControl?

    open fun onPlaybackChanged(playing: Boolean) {}

    fun updatePlayState(playing: Boolean) {
        this.playing = playing
        val player = getPlayer()
        // Completed needs a player, a duration over 1000 and a position past that duration. For
        // example, duration 60000 with position 60500 gives STATE_COMPLETED, while a duration of
        // 800 never does, whatever the position.
        val state = if (player != null && player.getDuration() > 1000
                && player.getCurrentPosition() > player.getDuration()) {
            STATE_COMPLETED
        } else if (!playing) {
            STATE_PAUSED
        } else {
            STATE_PLAYING
        }
        applyToggleState(state)
    }

    fun onPlayerState(state: Int) {
        if (state == PLAYER_STATE_COMPLETED) {
            applyToggleState(STATE_COMPLETED)
        } else {
            // Any other code falls back to the stored flag, so the icon returns to the playing or
            // paused state.
            updatePlayState(playing)
        }
    }

    private fun applyToggleState(state: Int) {
        toggleView.setImageResource(when (state) {
            STATE_PLAYING, STATE_COMPLETED -> R.drawable.ic_mediaplayer_videoplayer_play
            else -> R.drawable.ic_mediaplayer_videoplayer_pause
        })
        RxView.clicks(toggleView).subscribe {
            when (state) {
                STATE_PAUSED -> {
                    getPlayer()?.let {
                        it.pauseWithFlag(1)
                        onPlaybackChanged(false)
                    }
                }
                STATE_PLAYING -> {
                    getPlayer()?.startWithFlag(1)
                    onPlaybackChanged(true)
                }
                STATE_COMPLETED -> {
                    getPlayer()?.prepare()
                }
            }
        }
    }

    companion object {
        private const val STATE_PLAYING = 0
        private const val STATE_PAUSED = 1
        private const val STATE_COMPLETED = 2

        private const val PLAYER_STATE_COMPLETED = 4
    }
}
