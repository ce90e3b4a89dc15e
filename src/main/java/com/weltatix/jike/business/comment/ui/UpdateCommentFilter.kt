/*
 * Callback that updateMatching applies to each comment for a CommentWithSender event: the comment
 * runs updateSelf with the event's comment and returns that result.
 */
package com.weltatix.jike.business.comment.ui

import com.weltatix.jike.business.comment.model.CommentWithSender
import com.weltatix.jike.core.function.DrawableBitmapTransformer
import com.weltatix.jike.data.server.meta.type.message.Comment

internal class UpdateCommentFilter(private val event: CommentWithSender) : DrawableBitmapTransformer<Comment, Boolean> {

    override fun call(comment: Comment): Boolean {
        return comment.updateSelf(event.comment)
    }
}
