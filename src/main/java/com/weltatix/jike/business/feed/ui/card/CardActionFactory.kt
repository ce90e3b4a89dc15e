/*
 * Builds the ActionLayoutStub.ActionHost for message, question and answer cards, each backed by a
 * private subclass of a card-action class that reads its data from a view holder. Data is fetched
 * by casting viewHolder.data on every call, so a host follows whatever item the holder currently
 * has bound. A null or wrongly typed item makes that cast throw.
 */
package com.weltatix.jike.business.feed.ui.card

import android.content.Context
import com.weltatix.jike.business.core.viewholder.RgViewHolder
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.ui.card.action.AnswerCard
import com.weltatix.jike.business.feed.ui.card.action.MessageCard
import com.weltatix.jike.business.feed.ui.card.action.QuestionCard
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.view.widget.action.ActionLayoutStub

object CardActionFactory {

    //region card action
    fun <T : Message> createActionLayout(vh: ExposureViewHolder<T>, cardStyle: StyleType? = null): ActionLayoutStub.ActionHost {
        // The same cardStyle is passed for both the style and the cardStyle parameters.
        return MessageAction(vh, cardStyle, vh.itemView.context, vh.adapterRaw, cardStyle)
    }

    fun createQuestionActionLayout(vh: ExposureViewHolder<Question>): ActionLayoutStub.ActionHost {
        return QuestionAction(vh, vh.itemView.context, vh.adapterRaw)
    }

    fun createAnswerActionLayout(vh: RgViewHolder<Answer>,
            cardStyle: StyleType? = null,
            onVote: () -> Unit): ActionLayoutStub.ActionHost {
        // Whenever AnswerCard calls openDetail, the supplied onVote runs in its place.
        return AnswerVoteAction(vh, onVote, cardStyle, vh.itemView.context, vh.adapterRaw, cardStyle)
    }

    /**
     * Question card action whose data comes from [viewHolder].
     */
    private class QuestionAction(override val viewHolder: RgViewHolder<out Question>,
            context: Context,
            host: ItemList<*>)
        : QuestionCard(context, host) {

        override fun getQuestion(): Question {
            // Throws if the holder is bound to nothing or to an item that is not a Question.
            return viewHolder.data as Question
        }
    }


    /**
     * Answer card action; [openDetail] invokes [vote].
     */
    private class AnswerVoteAction(
        override val viewHolder: RgViewHolder<out Message>,
        val vote: () -> Unit,
        style: StyleType?,
        context: Context,
        host: ItemList<*>,
        cardStyle: StyleType?
    ) : AnswerCard(
        context, host, cardStyle
    ) {
        override fun getAnswer(): Answer {
            return viewHolder.data as Answer
        }

        /**
         * Returns the answer itself as the message, relying on Answer being a Message.
         */
        override fun getMessage(): Message {
            return getAnswer()
        }

        override fun openDetail() {
            vote()
        }
    }


    /**
     * Message card action whose data comes from [viewHolder].
     */
    private class MessageAction(
        override val viewHolder: RgViewHolder<out Message>,
        style: StyleType?,
        context: Context,
        host: ItemList<*>,
        cardStyle: StyleType?
    ) : MessageCard(
        context, host, cardStyle
    ) {
        /**
         * The message is read on each call rather than cached, so rebinding the holder changes the
         * message this host acts on.
         */
        override fun getMessage(): Message {
            return viewHolder.data as Message
        }
    }
    //endregion
}
