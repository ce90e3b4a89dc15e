/*
 * Comment host that is also told when comments are added.
 */
package com.weltatix.jike.business.comment.ui.presenter

interface CommentListHost : CommentHost {
    fun onCommentAdded(count: Int, sender: Any?)
}
