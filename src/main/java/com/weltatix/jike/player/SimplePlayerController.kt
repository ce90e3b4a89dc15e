/*
 * Adapts a SimpleExoPlayer to VideoPlayerControl, gating playback on a bitmask of pause reasons
 * instead of plain start and pause. pauseWithFlag sets a bit and stops the player, while
 * startWithFlag clears bits and resumes only once the mask is empty. A player listener and seekTo
 * fan the play state out to two listener sets. release empties those sets; the player itself is
 * released by its owner.
 */
package com.weltatix.jike.player

import android.annotation.SuppressLint
import com.google.android.exoplayer2.SimpleExoPlayer
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class SimplePlayerController(private val player: SimpleExoPlayer,
                             private val toggleRepeatModeFunc: (Boolean) -> Unit,
                             private val onPauseListener: (Int) -> Unit) : VideoPlayerControl {
    /**
     * Forwards to the first constructor lambda; the player volume is not changed here.
     */
    override fun setMuted(muted: Boolean) {
        toggleRepeatModeFunc(muted)
    }

    private var lastPlaying = player.playWhenReady
    /**
     * Bitmask of active pause reasons; isPlaying is true only while it is zero.
     */
    private var pauseFlags = 0
    private val playStateListeners = HashSet<(Boolean) -> Unit>()
    private val seekListeners = HashSet<(Boolean) -> Unit>()

    init {
        player.addListener(object : PlayerEventAdapter() {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Notifies only on a real change, compared with the value seen at construction or
                // at the last notification.
                if (lastPlaying != playWhenReady) {
                    playStateListeners.forEach { it(playWhenReady) }
                    lastPlaying = playWhenReady
                }
            }
        })
    }

    override fun start() {
        throw IllegalStateException("Please use startWithFlag() instead")
    }

    override fun pause() {
        throw IllegalStateException("Please use pauseWithFlag() instead")
    }


    override fun startWithFlag(flag: Int) {
        // Clears the given bit, and flag 1 also clears 4 and flag 2 also clears 8; with flags 5
        // (1|4), startWithFlag(1) leaves 0 and resumes, while startWithFlag(4) leaves 1 and stays
        // paused.
        pauseFlags = pauseFlags.and(flag.inv())
        when (flag) {
            1 -> pauseFlags = pauseFlags.and(4.inv())
            2 -> pauseFlags = pauseFlags.and(8.inv())
        }
        if (isPlaying) {
            player.playWhenReady = true
        }
    }

    override fun pauseWithFlag(flag: Int) {
        pauseFlags = pauseFlags.or(flag)
        player.playWhenReady = false
        onPauseListener(flag)
    }

    override fun getDuration() = player.duration.toInt()

    override fun getCurrentPosition() = player.currentPosition.toInt()

    @SuppressLint("CheckResult")
    override fun seekTo(pos: Int) {
        player.seekTo(pos.toLong())
        // No scheduler is given, so each seek listener runs synchronously on the calling thread
        // and gets the current playWhenReady.
        Observable.fromIterable(seekListeners)
                .subscribe(Consumer<(Boolean) -> Unit> { it(player.playWhenReady) })
    }

    override fun isPlaying(): Boolean {
        return pauseFlags == 0
    }

    override fun getBufferPercentage() = player.bufferedPercentage

    override fun canPause() = true

    /**
     * Keeps a one-second margin, in milliseconds, from the start and the end.
     */
    override fun canSeekBackward() = currentPosition > 1000

    override fun canSeekForward() = currentPosition + 1000 < duration

    override fun getAudioSessionId() = throw UnsupportedOperationException()

    /**
     * Play-state listeners hear each change of playWhenReady; seek listeners hear the play state
     * after each seek.
     */
    override fun addPlayStateListener(listener: (Boolean) -> Unit) {
        playStateListeners.add(listener)
    }

    override fun removePlayStateListener(listener: (Boolean) -> Unit) {
        playStateListeners.remove(listener)
    }

    override fun addSeekListener(listener: (Boolean) -> Unit) {
        seekListeners.add(listener)
    }

    override fun removeSeekListener(listener: (Boolean) -> Unit) {
        seekListeners.remove(listener)
    }

    override fun prepare() {
        // Rewinds, then clears pause flags 1 and 4; playback resumes only if no other flag is set.
        seekTo(0)
        startWithFlag(1)
    }

    override fun release() {
        playStateListeners.clear()
        seekListeners.clear()
    }
}
