/*
 * Gives BaseFeedFragment a load-more list for the recommended feed. Its pages come from
 * FeedApi.fetchRecommendFeed, which receives the load-more key, whether a pull refresh is running
 * and the cache key. The list uses the fragment's own layout manager. The fixed cacheKey ties the
 * cached first page to this feed, and the page names label it for tracking.
 */
package com.weltatix.jike.business.feed.ui

import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.model.api.FeedApi
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LoadMoreListView
import io.belvinor.jellow.R
import io.reactivex.Observable

/**
 * Feed of the 'Recommend' tab: the recommended feed, paged by the server's load-more key, its
 * first page cached.
 */
class RecommendFeedFragment : BaseFeedFragment() {

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        return object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(activity()) {
            override fun requestPage(loadMoreKey: Any?): Observable<TypeNeoListResponse> {
                return FeedApi.fetchRecommendFeed(loadMoreKey, pullRefreshing, cacheKey())
            }

            override fun createLayoutManager(): RecyclerView.LayoutManager {
                return this@RecommendFeedFragment.createLayoutManager()
            }
        }
    }

    override fun cacheKey(): String = "home_recommend_feed"

    override fun getSecondaryPageName(): String {
        return activity().getString(R.string.tab_recommend)
    }

    override fun getPageName(): String {
        return "RECOMMEND_FEED"
    }
}
