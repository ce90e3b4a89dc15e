/*
 * Shows a feed card with a horizontally scrolling row of recommended topics. More topics load
 * through a load-more key passed to TopicRecommendApi. Each bind compares the card's items with
 * what the row already shows and reloads only when they differ, resetting the key and scroll
 * position. Touch handling keeps horizontal drags inside the row, and dismissing the card reports
 * to the server on top of the base class's menu handling.
 */
package com.weltatix.jike.business.feed.ui.horizontal

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.core.viewholder.topic.BaseTopicViewHolder
import com.weltatix.jike.business.feed.interaction.RecyclerScrollHelper
import com.weltatix.jike.business.recommend.ui.RecommendTopicViewHolder
import com.weltatix.jike.core.domain.PagedDataWrapper
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ListUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.recommend.TopicRecommend
import com.weltatix.jike.data.server.meta.recommend.item.RecommendTopic
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.response.RecommendTopicListResponse
import com.weltatix.jike.model.api.TopicRecommendApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.adapter.TopicAdapter
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.DragDirectionDetector
import com.weltatix.jike.view.widget.LoadMoreKeyRecyclerView
import com.weltatix.jike.view.widget.loadmore.ListWidget
import com.weltatix.jike.view.widget.loadmore.LoadMoreFactory
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import io.reactivex.Observable

class ForYouRecommendViewHolder(itemView: View, host: ItemList<*>) :
        SimpleHorizontalViewHolder<TopicRecommend, RecommendTopic>(itemView, host) {
    override fun bindViews() {
        super.bindViews()
        tvRecommendTitle.text = "为你推荐"
    }

    override fun getCustomMargin(orientation: Int) = 0

    override fun createAdapter(): BaseListAdapter<*, *> {
        return ForYouRecommendAdapter(R.layout.list_item_recommend_horizontal_topic)
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<RecommendTopic> {
        // The widget does two jobs: it handles the row's touch events, and it fetches the next
        // page by passing whatever key it receives straight to getMoreTopicRecommendations.
        return LoadMoreFactory.create(object : ListWidget<RecommendTopic>(itemView.context) {

            private val dragDirectionDetector = DragDirectionDetector()

            // Detecting the drag direction only has a side effect; the returned value is always
            // the superclass's decision, so the row's own interception is unchanged.
            override fun shouldInterceptTouch(event: MotionEvent): Boolean? {
                // Keep the outer list from taking over horizontal drags
                val isHorizontal = dragDirectionDetector.isHorizontalDrag(event)
                // The parent is asked to disallow interception while the drag is horizontal and
                // allowed again otherwise, so vertical drags still scroll the outer list; the null
                // check skips this while the card is detached.
                if (this@ForYouRecommendViewHolder.itemView.parent != null) {
                    this@ForYouRecommendViewHolder.itemView.parent.requestDisallowInterceptTouchEvent(isHorizontal)
                }
                return super.shouldInterceptTouch(event)
            }

            override fun fetch(loadMoreKey: Any?): Observable<RecommendTopicListResponse> = TopicRecommendApi.getMoreTopicRecommendations(loadMoreKey)
        })
    }

    override fun trackDismiss() {
        super.trackDismiss()
        // The server is told about the dismissal and errors are ignored; the card is already
        // gone from the list.
        TopicRecommendApi.dismissNewsFeedTopic().subscribe({}, {})
    }

    override fun getTypeName() = "topic_recommendation"

    override fun getItems(): List<RecommendTopic> {
        return data.items
    }

    /**
     * super.onBind runs first so data and the row's views are current before the list is compared.
     */
    override fun onBind(recommend: TopicRecommend?, item: TopicRecommend, i: Int) {
        super.onBind(recommend, item, i)
        val list = hrcRecyclerView.adapter.items
        // Rebinding the same items leaves the row alone, so a user who scrolled the row sideways
        // keeps that position; only new contents replace the list.
        if (!ListUtil.contentEquals(item.items, list)) {
            // The list created by LoadMoreFactory supports a load-more key
            (hrcRecyclerView as LoadMoreKeyRecyclerView<TopicRecommend, PagedDataWrapper<List<TopicRecommend>>>).setLoadMoreKey(item.loadMoreKey)
            hrcRecyclerView.onDataLoaded(item.items)
            // Because the list was just replaced, the row jumps back to its first item.
            hrcRecyclerView.scrollToPosition(0)
        }
    }

    /**
     * Loading is disabled and the page size is 0, so the adapter does no paging of its own; any
     * further pages come through the widget's fetch.
     */
    private inner class ForYouRecommendAdapter(layoutRes: Int) : TopicAdapter(layoutRes) {

        /**
         * Ordinary item rows and placeholders are built by the same method.
         */
        override fun createItemHolder(parent: ViewGroup) = createPlaceholderHolder(parent)

        override fun isLoadingEnabled() = false

        override fun getPageSize() = 0

        override fun getHeaderMargin() = context2.dip(10)

        override fun createPlaceholderHolder(parent: ViewGroup): BaseTopicViewHolder {
            return object : RecommendTopicViewHolder(ViewUtils.inflate(parent.context, itemLayout, parent), this) {
                /**
                 * Item events carry the outer card's type name, "topic_recommendation".
                 */
                override val recommendType get() = this@ForYouRecommendViewHolder.getTypeName()
                /**
                 * Recycling an item row reports the recommendation it was showing as closed.
                 */
                override fun onRecycle() {
                    trackClose(data as RecommendTopic)
                }

                override fun onSubscribed(topic: Topic) {
                    super.onSubscribed(topic)
                    // The scroll happens only when the topic became subscribed, not when it was
                    // unsubscribed; it goes to that topic's position in the adapter's items.
                    if (topic.isSubscribed) {
                        val index = items.indexOf(topic)
                        RecyclerScrollHelper.smoothScrollToPosition(recyclerView, index)
                    }
                }

                /**
                 * The superclass's params are copied into a mutable map before the
                 * recommendation's own params are added.
                 */
                override val extraParams get() = appendEventParams(data as RecommendTopic, super.extraParams.toMutableMap())
            }
        }
    }
}
