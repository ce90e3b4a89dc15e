package com.weltatix.jike.business.media

import com.weltatix.jike.business.media.domain.MediaContext
import com.weltatix.jike.data.client.ability.TopicTyped

/**
 * Declares client-side playback control: playing a MediaContext, seeking, pausing, per-topic state
 * checks, a card mode flag and MediaListener registration.
 */
interface PlayerControl {
    val mediaContext: MediaContext?

    fun play(mediaContext: MediaContext)

    fun seekTo(position: Float)

    fun pause(fromSys: Boolean)

    fun isPlaying(topic: TopicTyped): Boolean

    fun isCurrent(topic: TopicTyped): Boolean

    fun peek()

    fun stop()

    fun restart()

    var cardMode: Boolean

    fun addListener(listener: MediaListener)

    fun removeListener(listener: MediaListener)
}
