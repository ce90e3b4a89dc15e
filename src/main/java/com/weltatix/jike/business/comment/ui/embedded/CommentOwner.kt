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
     * Id and type of what the comments belong to.
     */
    val idAndType: Pair<String, String>

    /**
     * Whether the panel offers the box that syncs a comment to the personal updates.
     */
    val commentEnabled: Boolean

    /**
     * First value is sent as refId, second as refType, when a comment is published.
     */
    val eventProperties: Pair<Any?, Any?>

    val pictureEnabled: Boolean

    val sourcePageName: String

    /**
     * Work to run when the panel is released; null when there is none.
     */
    fun createAction(host: CommentHost, adapter: CommentAdapter): EmbeddedAction?

    /**
     * Hint shown in the empty input.
     */
    val replyHint: String?

    val isCommentForbidden: Boolean

    /**
     * The comment count changed by count (negative when comments went away).
     */
    fun onCommentAdded(count: Int, sender: Any, comment: Comment)

    /**
     * Shown as the panel's subtitle; skipped when null.
     */
    val privacyTip: String?
}
