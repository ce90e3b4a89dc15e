/*
 * Shows a feed card with a horizontal row of recommended topics whose rows open the topic instead
 * of subscribing to it. The row never pages: page requests come from RxUtils.emptyListSingle, so
 * it holds only the items given in onBind. Every bind reloads the list and scrolls back to the
 * start. Dismissing the card sends the first dislike reason's payload along with the screen's view
 * name.
 */
package com.weltatix.jike.business.feed.ui.horizontal

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.core.viewholder.topic.BaseTopicViewHolder
import com.weltatix.jike.business.recommend.ui.RecommendTopicViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.recommend.TopicRecommend
import com.weltatix.jike.data.server.meta.recommend.item.RecommendTopic
import com.weltatix.jike.model.api.FeedApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.adapter.TopicAdapter
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.DragDirectionDetector
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import io.reactivex.Observable

class SquareRecommendViewHolder(itemView: View, host: ItemList<*>) :
        SimpleHorizontalViewHolder<TopicRecommend, RecommendTopic>(itemView, host) {
    override fun bindViews() {
        super.bindViews()
        tvRecommendTitle.text = "圈子推荐"
    }

    override fun getCustomMargin(orientation: Int) = 0

    override fun createAdapter(): BaseListAdapter<*, *> {
        // Like the other recommendation card's adapter, loading is off and the page size is 0;
        // every row is built as a placeholder holder.
        return object : TopicAdapter(R.layout.list_item_recommend_horizontal_topic) {
            override fun createItemHolder(group: ViewGroup) = createPlaceholderHolder(group)
            override fun isLoadingEnabled() = false
            override fun getPageSize() = 0
            override fun getHeaderMargin() = context2.dip(10)
            override fun createPlaceholderHolder(parent: ViewGroup): BaseTopicViewHolder {
                return object : RecommendTopicViewHolder(ViewUtils.inflate(parent.context, itemLayout, parent), this) {
                    /**
                     * Item events carry this card's type name, "square_recommendation".
                     */
                    override val recommendType get() = this@SquareRecommendViewHolder.getTypeName()
                    override fun bindViews() {
                        super.bindViews()
                        // The subscribe button is hidden and the entry button takes its place.
                        tvTopicSubscribe.visibility = View.GONE
                        tvSquareEntry.visibility = View.VISIBLE
                        tvSquareEntry.text = "前往圈子"
                        ViewDecorator.newStroke(R.color.jike_blue)
                                .applyTo(tvSquareEntry)
                        tvSquareEntry.attachTouchFeedback(ScaleTouchFeedback())
                        // A click on the entry button is passed on as a click on the whole row, so
                        // both share one click handler.
                        tvSquareEntry.clicks().subscribe { itemView.performClick() }
                    }

                    override fun onRecycle() {
                        // Recycling an item row reports the recommendation it was showing as
                        // closed.
                        trackClose(data as RecommendTopic)
                    }

                    override val extraParams: Map<String, Any> get() {
                        return appendEventParams(data as RecommendTopic, super.extraParams.toMutableMap())
                    }
                }
            }
        }
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<RecommendTopic> {
        return object : LoadMoreRecyclerView<RecommendTopic>(itemView.context) {

            private val dragDirectionDetector = DragDirectionDetector()

            /**
             * This list is a plain LoadMoreRecyclerView, so it overrides onInterceptTouchEvent
             * directly. It tells the parent to disallow interception while the drag is horizontal
             * and allows it otherwise, and the safe call skips this when the card has no parent.
             */
            override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
                // Keep the outer list from taking over horizontal drags
                val isHorizontal = dragDirectionDetector.isHorizontalDrag(event)
                this@SquareRecommendViewHolder.itemView.parent?.requestDisallowInterceptTouchEvent(isHorizontal)
                return super.onInterceptTouchEvent(event)
            }

            /**
             * Pages are not requested from the server, so reaching the end of the row loads
             * nothing new.
             */
            override fun requestPageAt(page: Int): Observable<List<RecommendTopic>> = RxUtils.emptyListSingle()
        }
    }

    override fun trackDismiss() {
        super.trackDismiss()
        val dislikeReasons = data.dislikeReasons
        // With no dislike reasons, nothing is sent to the server and only the base class's
        // handling runs. Otherwise only the first reason's payload is sent.
        if (dislikeReasons.isNotEmpty()) {
            val payload = data.dislikeReasons[0].payload
            // The view name comes from the stat service for this item view. Errors are ignored
            // because the card has already been removed.
            FeedApi.dislikeRecommendItem(payload, ServiceHub.getStatService().getViewName(itemView)).subscribe({}, {})
        }
    }

    override fun getTypeName() = "square_recommendation"

    override fun getItems(): List<RecommendTopic> {
        return data.items
    }

    /**
     * Unlike the other recommendation card, no contents check is made, so each bind replaces the
     * row's items and resets it to position 0, even when the items are unchanged.
     */
    override fun onBind(recommend: TopicRecommend?, item: TopicRecommend, i: Int) {
        super.onBind(recommend, item, i)
        hrcRecyclerView.onDataLoaded(item.items)
        hrcRecyclerView.scrollToPosition(0)
    }
}
