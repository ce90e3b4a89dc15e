package com.weltatix.jike.data.server.meta.unreadstats

import androidx.annotation.Keep

import com.weltatix.jike.data.server.meta.Picture

@Keep
class TopicsPostUnreadStats {
    var topicPicture: Picture? = null

    @Transient
    var changed = true

    companion object {
        fun create() = TopicsPostUnreadStats()
    }
}
