/*
 * Provides text helpers for comments: a placeholder hint taken from a string-array resource, an
 * @name reply prefix, and the in-comment tip of a message's topic.
 */
package com.weltatix.jike.business.comment

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.meta.type.message.Message
import io.belvinor.android.sdk.attr.stringArray
import io.belvinor.jellow.R
import java.util.Random

object CommentHelper {

    @JvmStatic
    fun pickHint(last: String): String {
        val hints = ServiceHub.application.stringArray(R.array.comment_hint)
        // Keeps last when it is still one of the hints and otherwise picks one at random, so once
        // chosen, a hint stays the same across calls.
        return if (!hints.asList().contains(last)) {
            hints[Random().nextInt(hints.size)]
        } else {
            last
        }
    }

    fun formatReply(replyComment: Comment) = "@" + replyComment.screenName() + ": " + replyComment.content

    /**
     * Returns null when shouldShowCommentTip is false or when any of topic, tips or inComment is
     * null.
     */
    @JvmStatic
    fun getCommentTip(message: Message) = message.takeIf { it.shouldShowCommentTip }
            ?.topic?.tips?.inComment
}
