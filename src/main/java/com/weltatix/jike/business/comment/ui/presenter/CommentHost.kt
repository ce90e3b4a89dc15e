package com.weltatix.jike.business.comment.ui.presenter

import com.weltatix.jike.data.server.meta.type.message.Comment

/**
 * Callbacks the comment presenters use to push changes back into the screen.
 */
interface CommentHost {
    fun onCountChanged(count: Int)

    /**
     * The comment count changed by num; liked is true when the change should bring the newest
     * comments into view.
     */
    fun onLikeChanged(num: Int, liked: Boolean, comment: Comment)
    fun refreshAll()
    fun onCommentUpdated(comment: Comment)

    /**
     * True on screens that list the replies of one primary comment: a sent reply reloads that
     * list instead of being filed under its target. Hosts override these to change either.
     */
    val isPrimaryComment: Boolean
        get() = false

    val isPictureEnabled: Boolean
        get() = false
}
