/*
 * Maps each collectable message class to a card binder that pairs a layout with a view-holder
 * factory. The factory receives the inflated view and the host and returns a holder for that view.
 * Every type except OfficialMessage gets a holder built with StyleType.COLLECT, so these cards use
 * the collect styling.
 */
package com.weltatix.jike.business.collect

import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.business.feed.ui.card.message.viewholder.MessageViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.AnswerViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.OriginalPostViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.QuestionViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.RepostViewHolder
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.global.StyleType
import io.belvinor.jellow.R

/** Feed adapter for the collect list, binding each collectable message type to its card. */
open class FeedCardAdapter : FeedAdapter() {

    /**
     * Opts into the base adapter's indexed list.
     */
    override fun useIndexedList(): Boolean {
        return true
    }

    init {
        // OfficialMessage uses an empty anonymous subclass of MessageViewHolder and, unlike the
        // other types, takes no StyleType.
        register(OfficialMessage::class.java, BaseCardBinder(R.layout.list_item_message) { view, host -> object : MessageViewHolder<OfficialMessage>(view, host) {} })
        // Each lambda builds a new holder for every view the binder creates.
        register(Repost::class.java, BaseCardBinder(R.layout.list_item_repost) { view, host -> RepostViewHolder(view, host, StyleType.COLLECT) })
        register(OriginalPost::class.java, BaseCardBinder(R.layout.list_item_original_post) { view, host -> OriginalPostViewHolder(view, host, StyleType.COLLECT) })
        register(Question::class.java, BaseCardBinder(R.layout.list_item_question) { view, host -> QuestionViewHolder(view, host, StyleType.COLLECT) })
        register(Answer::class.java, BaseCardBinder(R.layout.list_item_answer) { view, host -> AnswerViewHolder(view, host, StyleType.COLLECT) })
    }
}
