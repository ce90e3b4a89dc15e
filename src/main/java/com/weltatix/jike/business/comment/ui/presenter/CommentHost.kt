package com.weltatix.jike.business.comment.ui.presenter

import com.weltatix.jike.data.server.meta.type.message.Comment

/**
 * Callbacks the comment presenters use to push changes back into the screen.
 */
interface CommentHost {
    fun onCountChanged(count: Int)
    fun onLikeChanged(num: Int, liked: Boolean, comment: Comment)
    fun refreshAll()
    fun onCommentUpdated(comment: Comment)

    /**
     * Posting and pictures default to allowed and off; hosts override these to change either.
     */
    fun canPost(): Boolean {
        return true
    }

    fun isPictureEnabled(): Boolean {
        return false
    }
}
