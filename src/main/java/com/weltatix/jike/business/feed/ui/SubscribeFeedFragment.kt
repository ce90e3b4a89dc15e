/*
 * Supplies the subscribed-topics feed to BaseFeedFragment. The list view asks
 * FeedApi.fetchNewsFeed for every page, passing the load-more key, whether a pull refresh is
 * running and this fragment's cache key. It borrows the fragment's own layout manager.
 */
package com.weltatix.jike.business.feed.ui

import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.model.api.FeedApi
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LoadMoreListView
import io.belvinor.jellow.R
import io.reactivex.Observable

/**
 * Feed of the 'Subscribe' tab: the news feed of the subscribed topics, paged by the server's
 * load-more key, its first page cached.
 */
class SubscribeFeedFragment : BaseFeedFragment(StyleType.COMMON_ORIGINAL_POST) {

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        return object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(activity()) {
            override fun requestPage(loadMoreKey: Any?): Observable<TypeNeoListResponse> {
                // pullRefreshing and cacheKey() go with every request, not only with the first
                // page.
                return FeedApi.fetchNewsFeed(loadMoreKey, pullRefreshing, cacheKey())
            }

            override fun createLayoutManager(): RecyclerView.LayoutManager {
                return this@SubscribeFeedFragment.createLayoutManager()
            }
        }
    }

    /**
     * Constant, so every instance of this fragment passes the same key to fetchNewsFeed.
     */
    override fun cacheKey(): String = "home_news_feed"

    /**
     * The secondary name is localized from resources, while getPageName below returns a fixed
     * identifier.
     */
    override fun getSecondaryPageName(): String {
        return activity().getString(R.string.tab_subscribe)
    }

    override fun getPageName(): String {
        return "NEWS_FEED"
    }
}
