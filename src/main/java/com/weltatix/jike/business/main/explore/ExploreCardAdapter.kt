/*
 * A multi-type feed adapter for explore cards. Its init block maps each card class to a layout and
 * a view holder factory. The adapter joins the event bus only while it is attached to a
 * RecyclerView, so topic subscription changes made elsewhere reach its cards only during that
 * window. Its overrides turn off FeedAdapter's loading and load-more behaviour and set page size
 * to 0, so the list shows only the items given to it.
 */
package com.weltatix.jike.business.main.explore

import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.core.viewholder.SimpleViewHolder
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.business.main.explore.viewholder.CalendarCardViewHolder
import com.weltatix.jike.business.main.explore.viewholder.CustomCardViewHolder
import com.weltatix.jike.business.main.explore.viewholder.PostCardViewHolder
import com.weltatix.jike.business.main.explore.viewholder.PostVideoCardViewHolder
import com.weltatix.jike.business.main.explore.viewholder.QuestionCardViewHolder
import com.weltatix.jike.business.main.explore.viewholder.TopicCardViewHolder
import com.weltatix.jike.business.main.explore.viewholder.UserExploreCardViewHolder
import com.weltatix.jike.data.server.meta.explore.CalendarCard
import com.weltatix.jike.data.server.meta.explore.CustomCard
import com.weltatix.jike.data.server.meta.explore.PostCard
import com.weltatix.jike.data.server.meta.explore.PostVideoCard
import com.weltatix.jike.data.server.meta.explore.QuestionCard
import com.weltatix.jike.data.server.meta.explore.TopicCard
import com.weltatix.jike.data.server.meta.explore.UnknownExploreCard
import com.weltatix.jike.data.server.meta.explore.UserExploreCard
import com.weltatix.jike.event.TopicEvent
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

class ExploreCardAdapter : FeedAdapter() {
    init {
        // UnknownExploreCard is bound to a stub layout with a plain SimpleViewHolder, so items of
        // that class still have a registered binder and view type.
        register(UnknownExploreCard::class.java, BaseCardBinder(R.layout.layout_stub) { view, host -> SimpleViewHolder(view, host) })
        register(CalendarCard::class.java, BaseCardBinder(R.layout.list_item_explore_calendar_card) { view, host -> CalendarCardViewHolder(view, host) })
        register(UserExploreCard::class.java, BaseCardBinder(R.layout.list_item_explore_user_card) { view, host -> UserExploreCardViewHolder(view, host) })
        register(TopicCard::class.java, BaseCardBinder(R.layout.list_item_explore_topic_card) { view, host -> TopicCardViewHolder(view, host) })
        register(PostCard::class.java, BaseCardBinder(R.layout.list_item_explore_post_card) { view, host -> PostCardViewHolder(view, host) })
        register(PostVideoCard::class.java, BaseCardBinder(R.layout.list_item_explore_post_video_card) { view, host -> PostVideoCardViewHolder(view, host) })
        register(CustomCard::class.java, BaseCardBinder(R.layout.list_item_explore_custom_card) { view, host -> CustomCardViewHolder(view, host) })
        register(QuestionCard::class.java, BaseCardBinder(R.layout.list_item_explore_question_card) { view, host -> QuestionCardViewHolder(view, host) })
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // This pairs with the unregister in onDetachedFromRecyclerView, so onEvent only runs while
        // a RecyclerView holds this adapter.
        EventBusHelper.register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBusHelper.unregister(this)
    }

    @Subscribe
    override fun onEvent(event: TopicEvent) {
        // The adapter ignores events it sent itself, and copies state only from events raised by
        // other senders.
        if (this == event.sender) {
            return
        }
        // copy the subscription state onto topic cards showing the same topic
        updateMatching({
            if (it is TopicCard) {
                // Topics are compared with equals. On a match, the card's own topic object is
                // changed in place. For example, a card showing 10 subscribers becomes 11 when the
                // event topic carries 11, and it also takes the event's subscription status.
                if (it.topic == event.topic) {
                    it.topic.subscribedStatusRawValue = event.topic.subscribedStatusRawValue
                    it.topic.setSubscribersCount(event.topic.subscribersCount)
                }
                true
            } else {
                false
            }
        }, false)
    }

    /**
     * This must be true because eight card classes are registered above, each with its own layout.
     */
    override fun isMultiType(): Boolean {
        return true
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun isLoadingEnabled(): Boolean {
        return false
    }

    /**
     * A page size of 0 goes with load-more being off, since this adapter never pages.
     */
    override fun getPageSize(): Int {
        return 0
    }
}
