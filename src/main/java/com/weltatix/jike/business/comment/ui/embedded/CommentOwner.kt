package com.weltatix.jike.business.comment.ui.embedded

import com.weltatix.jike.business.comment.ui.CommentAdapter
import com.weltatix.jike.business.comment.ui.embedded.action.EmbeddedAction
import com.weltatix.jike.business.comment.ui.presenter.CommentHost
import com.weltatix.jike.data.server.meta.type.message.Comment

/**
 * Supplies the data and callbacks for an embedded comment panel.
 */
interface CommentOwner {
    /**
     * Titles, name and subtitle only feed text shown in the panel; subtitle is skipped when null.
     */
    fun titles(): Pair<String?, String?>

    fun commentName(): String
    fun subtitle(): String?


    fun isPictureEnabled(): Boolean
    /**
     * First value is sent as refId, second as refType, when a comment is published.
     */
    fun refs(): Pair<Any?, Any?>

    fun ownerId(): String?
    fun isCommentForbidden(): Boolean
    /**
     * Read once as the starting deletable state of a detail panel.
     */
    fun isDeletable(): Boolean

    fun createAction(host: CommentHost, adapter: CommentAdapter): EmbeddedAction
    fun onCommentChanged(action: Int, value: Any?, comment: Comment)
}
