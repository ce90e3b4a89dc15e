/*
 * Provides empty implementations of every MediaListener callback, so a subclass overrides only the
 * events it needs before it is registered with the player.
 */
package com.weltatix.jike.business.media

import com.weltatix.jike.business.media.domain.MediaContext
import com.weltatix.jike.business.media.domain.MediaPlaybackProgress

open class MediaListenerAdapter : MediaListener {
    override fun onStop() {}
    override fun onMediaChanged(media: MediaContext) {}
    override fun onPlayStateChanged(media: MediaContext, isPlaying: Boolean) {}
    override fun onProgress(media: MediaContext, time: MediaPlaybackProgress) {}
}
