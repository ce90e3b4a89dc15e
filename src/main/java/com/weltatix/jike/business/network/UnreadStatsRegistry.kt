/*
 * Keeps one URL, null until registerUnreadStats runs; each call replaces the previous value.
 */
package com.weltatix.jike.business.network

/**
 * Holds the address of the unread-stats service, set at start from the network setup.
 */
object UnreadStatsRegistry {

    @JvmStatic
    var unreadStatsUrl: String? = null
        private set

    @JvmStatic
    fun registerUnreadStats(url: String) {
        unreadStatsUrl = url
    }
}
