/*
 * Builds the labels of a comment's menu from who wrote it and what the comment allows, and splits
 * them into a direct list and an overflow list. When a label is chosen, handleMenuAction opens a
 * dialog, calls the message API or copies text. A recognised label is then passed to
 * trackMenuAction. The deletingIds set is shared by every call and blocks a second delete request
 * for the same id.
 */
package com.weltatix.jike.business.feed.ui

import android.content.Context
import com.weltatix.jike.business.comment.model.CommentWithFlag
import com.weltatix.jike.business.comment.ui.presenter.CommentHost
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.helper.AbsHelper
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ClipboardUtil
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.model.api.MessageApi
import io.belvinor.jellow.R

/**
 * Builds the menu entries of a comment and runs the chosen action.
 *
 * The first list holds the entries shown directly, the second the ones
 * behind the `更多` entry.
 */
object CommentMenuHelper {

    /**
     * Holds the ids of comments whose delete request has been sent. An id is removed only on
     * error, so a failed delete can be sent again.
     */
    private val deletingIds = HashSet<String>()

    @JvmStatic
    fun buildMenuItems(
        comment: Comment,
        showConversation: Boolean,
        presenter: CommentHost? = null,
    ): Pair<List<String>, List<String>> {
        val items = ArrayList<String>()
        val itemsInMore = ArrayList<String>()
        val parts = items to itemsInMore

        // The current user's own comments get neither the reply entry nor the report entry.
        val isMyComment = UserManager.getInstance().isMessageFromCurrentUser(comment)

        // With no presenter, reply is decided by the comment alone; with one, it also needs
        // isPictureEnabled.
        if (presenter == null || presenter.isPictureEnabled) {
            if (!isMyComment && comment.isValid) {
                parts.addMenuItem("回复")
            }
        }

        if (showConversation && comment.replyToComment != null) {
            parts.addMenuItem("查看对话")
        }

        if (comment.hasTextContent()) {
            parts.addMenuItem("复制")
        }

        if (!isMyComment) {
            parts.addMenuItem("举报")
        }

        if (comment.deletable) {
            parts.addMenuItem("删除")
        }

        if (comment.hidable || DisplayUtil.isBetaUser) {
            parts.addMenuItem("隐藏")
        }
        // For example, another user's valid comment with text, a reply target, showConversation
        // set and deletable gives [回复, 查看对话, 复制, 更多] and [举报, 删除].
        return parts
    }

    @JvmStatic
    fun handleMenuAction(context: Context, menuItem: String, comment: Comment): Boolean {
        // An unknown label leaves this null, so nothing is tracked and false is returned.
        var actionType: String? = null
        when (menuItem) {
            "举报" -> {
                actionType = "report"
                DialogUtil.reportComment(context, comment.id, comment.type, emptyMap())
            }
            "分享" -> {
                actionType = "share"
                Navigator.openCommentCardShare(context, comment)
            }
            "删除" -> {
                actionType = "delete"
                DialogUtil.showConfirmByResId(
                    context,
                    if (comment.isPrimaryReplied) R.string.delete_primary_comment_check else R.string.delete_comment_check,
                    R.string.action_confirm_delete
                ) {
                    val id = comment.id
                    // The check runs inside the confirm callback, so confirming twice before the
                    // request finishes sends only one request.
                    if (!deletingIds.contains(id)) {
                        deletingIds.add(id)
                        MessageApi.removeComment(comment.id, comment.targetType)
                            .doOnNext {
                                // The comment object is changed in place only after the server
                                // answers, and then an event is posted so that listeners refresh
                                // it.
                                comment.status = "DELETED"
                                comment.setContent(ResUtil.getString(R.string.comment_deleted))
                                EventBusHelper.post(CommentWithFlag(comment, false))
                            }
                            .doOnError { deletingIds.remove(id) }
                            .subscribe()
                    }
                }
            }
            "复制" -> {
                actionType = "copy"
                ClipboardUtil.copyText(comment.getTextContent())
                Toaster.showRes(R.string.toast_copy_all)
            }
            "隐藏" -> {
                actionType = "hide"
                DialogUtil.showConfirmByResId(context, R.string.delete_hide, R.string.action_confirm_hide) {
                    MessageApi.hideComment(comment.id, comment.targetType)
                        .doOnNext { EventBusHelper.post(CommentWithFlag(comment, false)) }
                        .subscribe()
                }
            }
        }
        // Tracking runs when the label is chosen, before any confirm dialog is answered.
        if (actionType != null) {
            trackMenuAction(actionType, comment)
            return true
        }
        return false
    }

    fun trackMenuAction(actionType: String, comment: Comment) {
        // The event is named menu_action for the comment's current page and carries the action and
        // the comment's id, type and target type.
        ServiceHub.statService.trackClickArgs(
            PageTrack.FACTORY.of("menu_action", comment.currentPageName())
                .addParams(
                    mapOf(
                        "action_type" to actionType,
                        "action_target_id" to comment.id,
                        "action_target_type" to comment.type,
                        "comment_target_type" to comment.targetType,
                    )
                )
        )
    }

    // Up to four items go to the first list; the fifth replaces the last one with `更多`,
    // which then moves together with all later items into the second list.
    private fun Pair<ArrayList<String>, ArrayList<String>>.addMenuItem(item: String) {
        // Once the overflow list has entries, every later label goes there, which keeps the order
        // of the labels across both lists.
        if (second.isNotEmpty()) {
            second.add(item)
            return
        }
        if (first.size < 4) {
            this.first.add(item)
        } else {
            // The fourth direct label moves to the head of the overflow list, so 更多 takes its
            // place and the original order is kept.
            val lastItem = this.first.removeAt(first.size - 1)
            this.first.add("更多")
            second.add(lastItem)
            second.add(item)
        }
    }
}
