package com.weltatix.jike.business.feed.ui

/**
 * Two hooks for a feed: one for refresh and one for a page name change.
 */
interface FeedCallback {
    fun onRefresh()
    fun onPageChanged(pageName: String)
}
