package com.weltatix.jike.player

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ab
import com.google.android.exoplayer2.s
import com.google.android.exoplayer2.source.w
import com.google.android.exoplayer2.t
import com.google.android.exoplayer2.e.h

/**
 * Implements every player listener callback as a no-op so subclasses override only what they need.
 */
open class PlayerEventAdapter : t.a {

    override fun a() {
    }

    override fun a(trackGroups: w?, trackSelections: h?) {
    }

    override fun a(error: ExoPlaybackException?) {
    }

    override fun a(playWhenReady: Boolean, state: Int) {
    }

    override fun a(timeline: ab?, manifest: Any?, reason: Int) {
    }

    override fun a(isLoading: Boolean) {
    }

    override fun b(repeatMode: Int) {
    }

    override fun a(playbackParameters: s?) {
    }

    override fun a(state: Int) {
    }
}
