/*
 * Shows one tab of a topic's feed as a load-more list. Pages come from TopicApi.listTabFeed, and
 * card binders are registered for pinned areas, recommendation sections and horizontal
 * recommendations. The topic id, tab and optional data string are read from the arguments in
 * handleIntent, and the list view and page name read them later. Every loaded page gets tracking
 * properties on its items before it is shown. A sort choice from the adapter is kept in keyValue
 * and sent with every later request.
 */
package com.weltatix.jike.business.main.ui.topicdetail.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder
import com.weltatix.jike.business.feed.ui.horizontal.feed.FeedHorizontalItemHolder
import com.weltatix.jike.business.main.ui.topicdetail.TopicPrefetch
import com.weltatix.jike.business.main.ui.topicdetail.adapter.HashTagSectionAdapter
import com.weltatix.jike.business.main.ui.topicdetail.adapter.PinnedAreaHolder
import com.weltatix.jike.business.main.ui.topicdetail.TopicDetailAdapter
import com.weltatix.jike.business.main.ui.topicdetail.adapter.TopicRecommendSection
import com.weltatix.jike.business.main.ui.topicdetail.adapter.TopicSectionAdapter
import com.weltatix.jike.business.scroll.PageViewDepthTracker
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.KeyValue
import com.weltatix.jike.data.server.meta.recommend.HorizontalRecommend
import com.weltatix.jike.data.server.meta.topic.PinnedArea
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.topic.TopicRecommendHashTags
import com.weltatix.jike.data.server.meta.topic.TopicRecommendSimilarTopics
import com.weltatix.jike.data.server.meta.topic.TopicTab
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.view.widget.LinearLayoutManagerWithSmoothScroller
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.withArguments
import io.belvinor.jellow.R
import io.reactivex.Observable

class TopicDetailTabFragment : BaseTopicDetailFragment() {

    private lateinit var topicId: String
    private lateinit var tab: TopicTab
    private var data: String? = null
    // 记录用户的选择，在下次翻页的时候继续使用
    private var keyValue: KeyValue? = null

    var presenter: TopicPrefetch? = null

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        // newInstance stores both values under these keys. If either is missing, this throws
        // instead of leaving the lateinit fields unset for later use.
        topicId = arguments?.getString("id") ?: throw IllegalArgumentException("Invalid tab")
        tab = arguments?.getParcelable("tabName") ?: throw IllegalArgumentException("Invalid tab")
        // Optional, and only the first request that emits sends it: requestPage sets it back to
        // null after each response.
        data = arguments?.getString("data")
    }

    override fun createRecyclerView() = newFeedListView()

    protected fun newFeedListView(): LoadMoreListView<TypeNeo, TypeNeoListResponse> {
        val recyclerView = object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(rgActivity) {
            override fun createLayoutManager(): RecyclerView.LayoutManager = createSmoothLayoutManager()

            protected fun createSmoothLayoutManager() =
                    LinearLayoutManagerWithSmoothScroller(rgActivity, 0)

            override val errorMarginTop: Int get() = rgActivity.dimensionPixelSize(R.dimen.error_margin_top_with_header)

            // prefetch returns null unless a presenter exists and this is the first page
            // (loadMoreKey null), so later pages always use fetchPage. With a presenter, the
            // prefetched feed is emitted first and then a server fetch for the same first page.
            // When that feed completes, presenter is cleared, so the next first-page load goes
            // straight to the server.
            override fun requestPage(loadMoreKey: Any?): Observable<TypeNeoListResponse> = (prefetch(loadMoreKey)
                    ?: fetchPage(loadMoreKey))
                    .doOnNext { putEventProperties(it.data) }
                    .doOnNext { data = null }

            // prefetched data only serves the first page; the remaining pages follow from the server
            private fun prefetch(last: Any?) = presenter?.takeIf { last == null }?.observeFeed()
                    ?.doOnNext { Logger.tag("TopicPrefetch").log("use prefetch source") }
                    ?.doOnComplete { presenter = null }?.concatWith(fetchPage(last))

            // Sends the tab type, topic id, the chosen sort key (null until the user picks one),
            // the data argument and the load-more cursor. The cursor is null for the first page.
            private fun fetchPage(last: Any?) = TopicApi.listTabFeed(tab.type, topicId, keyValue?.key, data, last)
                    .doOnNext { Logger.tag("TopicPrefetch").log("use default source") }
        }
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        // Blocks focus from reaching the list's child views.
        recyclerView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        // Reads topicId, so handleIntent must run before the list view is created or the lateinit
        // access throws.
        PageViewDepthTracker.trackRecyclerView(recyclerView, topicId)
        return recyclerView
    }

    override fun createAdapter(): BaseListAdapter<CompositeCardViewHolder, ClientItem> {
        val adapter = TopicDetailAdapter()
        // Each register call maps an item class to the binder that inflates its layout and creates
        // its holder. Items of other classes fall to TopicDetailAdapter's own handling.
        adapter.register(PinnedArea::class.java, BaseCardBinder(R.layout.list_item_topic_pinned_area, { v, b -> PinnedAreaHolder(v, b) }))
        adapter.register(TopicRecommendHashTags::class.java, TopicRecommendSection { v, b -> HashTagSectionAdapter(v, b) })
        adapter.register(TopicRecommendSimilarTopics::class.java, TopicRecommendSection { v, b -> TopicSectionAdapter(v, b) })
        adapter.register(HorizontalRecommend::class.java, BaseCardBinder(R.layout.layout_horizontal_recommend_small,
                { view, binder -> FeedHorizontalItemHolder(view, binder) }))
        // On a sort pick, logs the choice with the topic id and stores it so all later pages use
        // the same key. It then reloads through loadIfVisible.
        adapter.valueListener = {
            ServiceHub.statService.trackClickEvent("sort_posts", mapOf(Pair("type", it.key), Pair("extra_id", topicId)))
            keyValue = it
            loadIfVisible()
        }
        return adapter
    }

    /**
     * This tab has no pull-to-refresh layout of its own; reloads come through forceRefresh or the sort
     * listener.
     */
    override fun createRefreshLayout(): RefreshTarget<*>? = null

    /**
     * The first entry is the placeholder drawable and the second is the empty-state message.
     */
    override fun getEmptyViewRes() = intArrayOf(R.drawable.placeholder_topic_has_no_message, R.string.topic_feed_empty)

    /**
     * Mutates the response items in place before they reach the adapter. Types not matched in the
     * when keep their properties unchanged.
     */
    private fun putEventProperties(list: List<ClientItem>) {
        list.forEach {
            when (it) {
                is PinnedArea -> it.putEventProperty("extra_id", topicId)
                is TopicRecommendSimilarTopics -> {
                    it.setPageName(sourcePageName, currentPageName)
                    it.putEventProperty("ref_topic", topicId)
                    it.putEventProperty("type", "similar_topic_recommendation")
                    // Each similar-topic entry also gets its own id and type, so events can name
                    // the recommended content.
                    it.items().forEach { item ->
                        item.putEventProperty("ref_topic", topicId)
                        item.putEventProperty("type", "similar_topic_recommendation")
                        item.putEventProperty("content_id", item.id())
                        item.putEventProperty("content_type", item.type())
                    }
                }
                is TopicRecommendHashTags -> {
                    it.setPageName(sourcePageName, currentPageName)
                    it.putEventProperty("type", "hashtag_recommendation")
                    // Each hashtag keeps the current topic id as an extra property and reports its
                    // own id as extra_id.
                    it.items().forEach { tag ->
                        tag.putExtraProperty("topicId", topicId)
                        tag.putEventProperty("extra_id", tag.id())
                        tag.putEventProperty("type", "hashtag_recommendation")
                    }
                }
            }
        }
    }

    /**
     * A tab type of "hot" gives "TOPIC_DETAIL_TAB_HOT". Like topicId, tab must already be set by
     * handleIntent.
     */
    override fun getPageName(): String = "TOPIC_DETAIL_TAB_${tab.type.toUpperCase()}"

    companion object {
        /**
         * Argument keys match the ones handleIntent reads. data may be null, and the tab then
         * requests without it.
         */
        fun newInstance(topic: Topic, tab: TopicTab, data: String?): TopicDetailTabFragment = TopicDetailTabFragment()
                .withArguments("id" to topic.id, "tabName" to tab, "data" to data)
    }
}
