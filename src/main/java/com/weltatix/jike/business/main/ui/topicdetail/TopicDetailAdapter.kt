/*
 * Maps each message type shown on a topic page to a layout and a view holder. Each register call
 * pairs a data class with a BaseCardBinder. The binder holds a layout id and a factory that builds
 * the holder from the inflated view and the item list. Original posts, questions and answers reuse
 * the shared holders, each with a topic-specific StyleType. Official messages use the nested
 * holder, which adds a comment presenter on top of the standard message binding.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.view.View
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.business.feed.ui.card.message.viewholder.MessageViewHolder
import com.weltatix.jike.business.feed.ui.card.post.presenter.TopicCommentPresenter
import com.weltatix.jike.business.feed.ui.card.post.viewholder.AnswerViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.QuestionViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.TopicCommentViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.ui.adapter.UnknownMessageAdapter
import io.belvinor.jellow.R

open class TopicDetailAdapter : UnknownMessageAdapter() {
    init {
        register(OfficialMessage::class.java, BaseCardBinder(R.layout.list_item_message, ::OfficialMessageViewHolder))
        // Original posts reuse the comment holder, styled as a topic original post. Questions and
        // answers both use the Q&A style.
        register(OriginalPost::class.java, BaseCardBinder(R.layout.list_item_topic_original_post) { v, il ->
            TopicCommentViewHolder(v, il, styleType = StyleType.TOPIC_ORIGINAL_POST)
        })
        register(Question::class.java, BaseCardBinder(R.layout.list_item_topic_question) { v, il ->
            QuestionViewHolder(v, il, styleType = StyleType.TOPIC_QA)
        })
        register(Answer::class.java, BaseCardBinder(R.layout.list_item_answer) { v, il ->
            AnswerViewHolder(v, il, styleType = StyleType.TOPIC_QA)
        })
    }

    class OfficialMessageViewHolder(itemView: View, il: ItemList<*>) : MessageViewHolder<OfficialMessage>(itemView, il) {
        /**
         * This stays null until bindViews runs. The safe call in onBind skips comments if binding
         * happens before that.
         */
        private var commentPresenter: TopicCommentPresenter? = null
        /**
         * Both flags are fixed to true for every official message bound by this holder.
         */
        override val isHeadHidden get() = true

        override fun isTopCommentHidden() = true

        override fun bindViews() {
            super.bindViews()
            commentPresenter = TopicCommentPresenter(this)
        }

        override fun onBind(type: OfficialMessage?, data: OfficialMessage, index: Int) {
            // The base binding runs first, and then the presenter fills in comments for the same
            // message.
            super.onBind(type, data, index)
            commentPresenter?.bindComments(data)
        }

    }
}
