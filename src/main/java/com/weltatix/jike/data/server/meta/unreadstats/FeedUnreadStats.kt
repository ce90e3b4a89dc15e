package com.weltatix.jike.data.server.meta.unreadstats

import androidx.annotation.Keep

@Keep
class FeedUnreadStats {
    var feed = ""

    val isValid: Boolean
        get() = feed.isNotEmpty()

    companion object {
        fun create() = FeedUnreadStats()
    }
}
