/*
 * Plays audio assets through one shared MediaPlayer and tracks two flags: idle, cleared by prepare
 * and set again by release, and playing, set when playback starts and cleared on stop or
 * completion. prepare only sets the data source and the four listeners, so sound begins once the
 * player reports it is prepared and PreparedListener starts it. Errors and completion both lead
 * back to release, which leaves the player ready for another prepare.
 */
package com.weltatix.jike.business.setting.ui

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import com.weltatix.jike.core.log.Logger
import java.io.IOException

object AudioPlayer {

    /**
     * One MediaPlayer is shared by the whole app; release() resets it to the idle state, so later
     * prepare() calls can reuse it.
     */
    private val player = MediaPlayer()
    private var playing = false
    private var idle = true

    fun isPlaying(): Boolean {
        return playing
    }

    fun isIdle(): Boolean {
        return idle
    }

    fun getPlayer(): MediaPlayer {
        return player
    }

    @Throws(IOException::class)
    fun prepare(asset: AssetFileDescriptor) {
        val player = player
        idle = false
        player.setDataSource(asset.fileDescriptor, asset.startOffset, asset.length)
        player.setOnErrorListener(ErrorListener)
        player.setOnInfoListener(InfoListener)
        player.setOnPreparedListener(PreparedListener)
        player.setOnCompletionListener(CompletionListener)
    }

    /**
     * Calls stop only while playing is true. On natural completion CompletionListener clears
     * playing first, so only reset runs.
     */
    fun release() {
        if (playing) {
            player.stop()
            playing = false
        }
        player.reset()
        idle = true
    }

    private object ErrorListener : MediaPlayer.OnErrorListener {
        override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            Logger.e("media player error %s %s", what, extra)
            release()
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true
        }

    }

    private object PreparedListener : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer) {
            playing = true
            mp.start()
        }
    }

    private object CompletionListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer) {
            playing = false
            release()
        }
    }

    private object InfoListener : MediaPlayer.OnInfoListener {
        override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            Logger.i("media player info %s %s", what, extra)
            return true
        }
    }
}
