/*
 * Shows a paged list of recommended topics inside the search start page, for choosing where a post
 * goes. handleIntent collects extra request parameters from a sticky event. initView builds a
 * load-more list whose page requests go to requestPage. requestPage waits for location parameters,
 * merges them and per-page keys with the extra parameters, and then fetches topics. When the
 * search option's withEmpty flag is off, the first page gets a leading "no topic" entry.
 */
package com.weltatix.jike.business.search.ui.startpage.posttopic

import android.content.Intent
import android.view.View
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.personalupdate.nav.PersonalUpdateParams
import com.weltatix.jike.business.search.ui.registerPostTopicBinder
import com.weltatix.jike.business.search.ui.startpage.SearchStartPageFragment
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.PostApi
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.view.widget.LoadMoreListView
import io.reactivex.Observable
import java.util.TimeZone

class SearchPostTopicFragment : SearchStartPageFragment() {

    /**
     * Filled by handleIntent and only read by page requests; putAll means a later sticky event
     * overwrites keys that already exist.
     */
    private val extraParams: MutableMap<String, Any> = mutableMapOf()

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)

        val params = EventBusHelper.getStickyEvent(PersonalUpdateParams::class.java)?.params
        params?.let { extraParams.putAll(it) }
    }

    override fun initView(view: View) {
        val feedAdapter = SearchPostTopicAdapter()
        feedAdapter.registerPostTopicBinder()
        // The anonymous list only forwards paging to the fragment's requestPage. refresh runs
        // last, after the adapter is set and the view is attached, so the first page loads into a
        // ready list.
        object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(activity()) {
                    override fun requestPage(lastItem: Any?): Observable<TypeNeoListResponse> {
                        return this@SearchPostTopicFragment.requestPage(lastItem)
                    }
                }
                .apply { setAdapter(feedAdapter) }
                .also { layContainer.addView(it) }
                .refresh()
    }

    /**
     * A null lastItem marks the first page. The topic request is chained after the location call,
     * so it waits for the coordinates.
     */
    private fun requestPage(lastItem: Any?): Observable<TypeNeoListResponse> {
        return PostApi.getLocationParams(false)
                .flatMap { coordParams ->
                    val params = HashMap(extraParams).apply {
                        lastItem?.let { put("loadMoreKey", it) }
                        put("isQuestionRequest", isQuestionRequest())
                        if (coordParams.isNotEmpty()) {
                            put("coord", coordParams)
                        }
                        TimeZone.getDefault().id.takeIf { it.isNotEmpty() }?.let { put("localTimezone", it) }
                    }
                    TopicApi.listRecommendedTopics(params)
                }
                .doOnNext { response ->
                    // The first page of a non-question request starts with the "no topic" entry
                    if (lastItem == null && !isQuestionRequest()) {
                        response.data.add(0, Topic.NONE)
                    }
                }
    }

    private fun isQuestionRequest(): Boolean {
        return searchOption.withEmpty
    }

    class SearchPostTopicAdapter() : FeedAdapter() {

        override fun useIndexedList(): Boolean {
            return false
        }

        override fun getHeaderMargin(): Int {
            return 0
        }
    }
}
