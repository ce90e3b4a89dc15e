/*
 * This is a single forward: the paging key goes unchanged to FeedApi.fetchTopicDiscoveryFeed,
 * whose Observable is returned as it is.
 */
package com.weltatix.jike.model.api.feed

import com.weltatix.jike.data.server.response.NewsCardListResponse
import com.weltatix.jike.model.api.FeedApi
import io.reactivex.Observable

/**
 * The topic-discover feed under the name its page calls it by; see [FeedApi].
 */
object RxFeed {

    @JvmStatic
    fun listNewsCard(loadMoreKey: Any?): Observable<NewsCardListResponse> = FeedApi.fetchTopicDiscoveryFeed(loadMoreKey)
}
