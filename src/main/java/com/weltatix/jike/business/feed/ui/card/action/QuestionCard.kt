/*
 * Handles taps on a question card. onAction dispatches on the action type: 0 likes, 1 leads to
 * answers, 2 reposts and 5 opens the dislike menu, each acting on the question a subclass supplies
 * through getQuestion. refresh broadcasts that question together with the host on the event bus.
 * Subclasses that want the dislike menu override viewHolder, and likes go through
 * LikeActionHandler.toggleLike with a requester built on MessageApi.likeMessage.
 */
package com.weltatix.jike.business.feed.ui.card.action

import android.app.Activity
import android.content.Context
import android.view.View
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.ui.card.FeedCardDislikeMenu
import com.weltatix.jike.business.question.ui.QuestionDetailActivity
import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.core.function.BiCallback
import com.weltatix.jike.core.function.RequestFunction
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.client.ability.ItemState
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.event.MessageEvent
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.ToastHelper
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.view.widget.FavorView
import com.weltatix.jike.view.widget.action.LikeActionHandler
import com.weltatix.jike.view.widget.dialog.MultiStepMenuDialog
import io.reactivex.Observable

/**
 * Action handler for question cards. It mirrors MessageCard, but type 1 leads to answers instead
 * of comments.
 */
abstract class QuestionCard(private val context: Context, private val host: Any) : LikeActionHandler() {

    /**
     * Only action 5 reads this, and subclasses override it to give the dislike menu its holder.
     */
    protected open val viewHolder: ExposureViewHolder<out Question>? = null

    override fun onAction(v: View, type: Int, data: ItemState, c: BiCallback<Int, Boolean>?) {
        // With no question bound, every action is ignored.
        val question = getQuestion() ?: return
        // Types other than 0, 1, 2 and 5 match no branch and do nothing.
        when (type) {
            0 -> {
                // Liking your own question shows an emoji toast, and the like still proceeds.
                if (UserManager.getInstance().isMessageFromCurrentUser(question)) {
                    ToastHelper.showEmojiToastDelayed()
                }
                // A like needs a non-null callback and a FavorView, or this throws.
                toggleLike(QUESTION_LIKE_REQUESTER, v as FavorView, data, c!!, question)
            }
            1 -> {
                // The check below tests this unwrapped context against QuestionDetailActivity.
                val activity = ContextUtils.unwrapContext(context)
                // The detail page opens only when answers exist and it is not already the current
                // screen. For example, 0 answers opens the question screen instead.
                if (question.answerCount > 0 && activity !is QuestionDetailActivity) {
                    // Example: a question with 3 answers tapped outside QuestionDetailActivity
                    // opens the detail by question id and topic id. The same question tapped on
                    // QuestionDetailActivity, or a question with 0 answers anywhere, goes to
                    // openCreateAnswer.
                    Navigator.openQuestionDetail(context, question.id, question.topic.id)
                } else {
                    Navigator.openCreateAnswer(context, question)
                }
            }
            2 -> {
                val c = ContextUtils.unwrapContext(context)
                // Throws unless the unwrapped context is an Activity.
                Navigator.openRepostMessage(c as Activity, question)
            }
            5 -> {
                // With no view holder the dislike tap does nothing.
                val viewHolder = viewHolder ?: return
                // The menu is built from the view holder's state. Picking an item reports it,
                // together with the question, in the show callback.
                val params = FeedCardDislikeMenu(viewHolder).buildMenuSelections()
                MultiStepMenuDialog(v).addSelections(params).show {
                    FeedCardDislikeMenu.reportDislikeContent(question, it)
                }
                // Exposure is logged only when a dislike item is offered.
                if (FeedCardDislikeMenu.hasAnySelected(params)) {
                    FeedCardDislikeMenu.reportDislikeList(question)
                }
            }
        }
    }

    override fun refresh() {
        // Requires a bound question, or this throws.
        val question = getQuestion()!!
        // Posts the question and the host object; nothing is reloaded here.
        EventBusHelper.post(MessageEvent(question, host))
    }

    /**
     * Read on every action and on refresh. A null result makes onAction ignore the tap, but makes
     * refresh throw.
     */
    protected abstract fun getQuestion(): Question?

    companion object {
        // Question likes go through the same likeMessage endpoint as messages.
        private val QUESTION_LIKE_REQUESTER = RequestFunction<String, String, String, Boolean, Observable<SuccessResponse>> { id, type, liked, like ->
            MessageApi.likeMessage(id, type, liked, like)
        }
    }
}
