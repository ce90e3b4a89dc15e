/*
 * Callback for a UsernameHolder event: each comment's user runs consumeUnreadStory with the
 * event's username. A comment without a user yields false.
 */
package com.weltatix.jike.business.comment.ui

import com.weltatix.jike.business.user.consumeUnreadStory
import com.weltatix.jike.core.function.DrawableBitmapTransformer
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.event.UsernameHolder

internal class UserCommentFilter(private val event: UsernameHolder) : DrawableBitmapTransformer<Comment, Boolean> {

    override fun call(comment: Comment): Boolean {
        return comment.user?.consumeUnreadStory(event.username) ?: false
    }

}
