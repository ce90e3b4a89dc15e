/*
 * Playback control contract: the standard MediaPlayerControl methods plus prepare, flagged start
 * and pause, muting, Boolean seek and play-state listeners, and release.
 */
package com.weltatix.jike.player

import android.widget.MediaController

interface VideoPlayerControl : MediaController.MediaPlayerControl {

    fun prepare()

    fun pauseWithFlag(flag: Int)

    fun setMuted(isMuted: Boolean)

    fun startWithFlag(flag: Int)

    fun removeSeekListener(listener: (Boolean) -> Unit)

    fun removePlayStateListener(listener: (Boolean) -> Unit)

    fun addSeekListener(listener: (Boolean) -> Unit)

    fun addPlayStateListener(listener: (Boolean) -> Unit)

    fun release()

    companion object
}
