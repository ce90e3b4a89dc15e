/*
 * Peep feed adapter that differs from PersonalUpdateFeedAdapter only by reporting loading as
 * disabled.
 */
package com.weltatix.jike.business.personalupdate.ui

import com.weltatix.jike.business.feed.ui.PersonalUpdateFeedAdapter

class PeepPostAdapter : PersonalUpdateFeedAdapter() {
    override fun isLoadingEnabled(): Boolean = false
}
