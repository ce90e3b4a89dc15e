/*
 * Handles the item picked from a comment's menu dialog, giving CommentMenuHelper the first chance.
 * Only items it does not handle fall through: "回复" asks a CommentConversationActivity host to
 * reply and is tracked as "reply", and "更多" opens the second list.
 */
package com.weltatix.jike.business.comment.ui

import com.weltatix.jike.core.util.ContextUtils

import android.app.Activity
import android.content.Context
import com.weltatix.jike.business.feed.ui.CommentMenuHelper
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.helper.DialogUtil

class CommentMenuListener(private val context: Context, private val comment: Comment, private val list: List<String>) : (String) -> Unit {
    override fun invoke(menuItem: String) {
        if (!CommentMenuHelper.handleMenuAction(context, menuItem, comment)) {
            val label = when (menuItem) {
                "回复" -> {
                    (ContextUtils.getActivity(context) as? CommentConversationActivity)?.replyToComment(comment)
                    "reply"
                }
                "更多" -> {
                    // This listener is passed again, so picks from the second dialog come back
                    // through invoke().
                    DialogUtil.showItemsDialogWithCallback(context, list, "", this)
                    null
                }
                else -> null
            }
            label?.let {
                CommentMenuHelper.trackMenuAction(label, comment)
            }
        }
    }
}
