/*
 * Handles action-bar taps on answer cards by switching on the action type: opening comments,
 * reposting, collecting, opening the detail page and showing the dislike menu. Subclasses supply
 * the answer through getAnswer and the detail page through openDetail. This override never calls
 * the parent's onAction, so the like (0) and share (6) branches of MessageCard do nothing for
 * answers.
 */
package com.weltatix.jike.business.feed.ui.card.action

import android.content.Context
import android.view.View
import com.weltatix.jike.business.collect.CollectHelper
import com.weltatix.jike.business.comment.ui.CommentLaunchParams
import com.weltatix.jike.business.comment.ui.CommentState
import com.weltatix.jike.business.comment.ui.presenter.CommentHost
import com.weltatix.jike.business.feed.ui.card.FeedCardDislikeMenu
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.BiCallback
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.client.ability.ItemState
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.view.widget.dialog.MultiStepMenuDialog
import com.weltatix.jike.widget.view.ConvertView
import io.belvinor.android.sdk.attr.bundleOf

/**
 * styleType goes into the comment screen's bundle as the source style. The parent is built without
 * a listener, so the parent's own style stays null.
 */
abstract class AnswerCard(context: Context, host: Any, private val styleType: StyleType? = null) : MessageCard(context, host) {
    override fun onAction(v: View, type: Int, data: ItemState, c: BiCallback<Int, Boolean>?) {
        // When the subclass has no answer, every action type is dropped.
        val answer = getAnswer() ?: return
        when (type) {
            1 -> {
                val activity = ContextUtils.unwrapContext(context)
                // If the unwrapped context already hosts comments, type 1 only reports
                // onCountChanged(-1) and does not navigate or track a click.
                if (activity is CommentHost) {
                    activity.onCountChanged(-1)
                } else {
                    // hasComment fills both CommentState fields. For example, commentCount 0 gives
                    // (false, false) and commentCount 3 gives (true, true).
                    val hasComment = answer.commentCount > 0
                    Navigator.openCommentMessage(context, CommentLaunchParams(answer, CommentState(hasComment, hasComment)), bundleOf("SOURCE_UGC_STYLE_TYPE" to styleType, "SOURCE_UGC_RECOMMEND_SUBTITLE" to answer.recommendSubtitle()))
                    ServiceHub.statService.trackClick(answer, "view_comment")
                }
            }
            2 -> {
                val c = ContextUtils.getActivity(context)
                Navigator.openRepostMessage(c, answer)
            }
            3 -> CollectHelper.toggleCollect(answer, v as ConvertView, null, answer)
            4 -> openDetail()
            5 -> {
                // The dislike menu needs the card's view holder to build its choices. Without one
                // the tap is ignored.
                val viewHolder = viewHolder ?: return
                val params = FeedCardDislikeMenu(viewHolder).buildMenuSelections()
                MultiStepMenuDialog(v).addSelections(params).show {
                    FeedCardDislikeMenu.reportDislikeContent(answer, it)
                }
                // This check runs right after show is called, not inside its callback. It
                // therefore sees the selection state at that moment.
                if (FeedCardDislikeMenu.hasAnySelected(params)) {
                    FeedCardDislikeMenu.reportDislikeList(answer)
                }
            }
        }
    }

    protected abstract fun getAnswer(): Answer?

    protected abstract fun openDetail()
}
