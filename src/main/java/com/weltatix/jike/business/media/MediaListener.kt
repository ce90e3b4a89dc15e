/*
 * Callback contract for player events: a changed or released media context, a stop, a play or
 * pause change, and playback progress.
 */
package com.weltatix.jike.business.media

import com.weltatix.jike.business.media.domain.MediaContext
import com.weltatix.jike.business.media.domain.MediaPlaybackProgress

interface MediaListener {
    fun onMediaChanged(media: MediaContext)
    fun onStop()
    fun onPlayStateChanged(media: MediaContext, isPlaying: Boolean)
    fun onProgress(media: MediaContext, time: MediaPlaybackProgress)
}
