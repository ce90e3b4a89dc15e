/*
 * Pairs a topic-typed playable item with its current playback state.
 */
package com.weltatix.jike.business.media.session

import com.weltatix.jike.data.client.ability.TopicTyped

/**
 * Media session info holder object.
 */
class MediaSession(@JvmField val mediable: TopicTyped, val state: PlayState) {

    /**
     * Closed set of four states, so a when expression over them can be exhaustive.
     */
    sealed class PlayState {
        object Playing : PlayState()
        object Paused : PlayState()
        object Stopped : PlayState()
        object Error : PlayState()
    }
}
