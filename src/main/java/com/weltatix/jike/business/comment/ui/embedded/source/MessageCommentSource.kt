/*
 * Adapts a Message to the CommentOwner contract, so every property is read live from the wrapped
 * message rather than cached. Comments are always enabled, and no privacy tip is shown.
 * createAction ties a CommentEventHandler to the given host and adapter, and the returned action's
 * execute unregisters that handler. Because of that, callers should run it when the embedded
 * comment view is torn down. onCommentAdded updates the message's count in place and then
 * broadcasts the changed message on the event bus.
 */
package com.weltatix.jike.business.comment.ui.embedded.source

import com.weltatix.jike.business.comment.CommentHelper
import com.weltatix.jike.business.comment.ui.CommentAdapter
import com.weltatix.jike.business.comment.ui.embedded.CommentOwner
import com.weltatix.jike.business.comment.ui.embedded.action.EmbeddedAction
import com.weltatix.jike.business.comment.ui.presenter.CommentEventHandler
import com.weltatix.jike.business.comment.ui.presenter.CommentHost
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.event.MessageEvent
import com.weltatix.jike.global.bus.EventBusHelper

class MessageCommentSource(private val message: Message) : CommentOwner {
    override val idAndType: Pair<String, String>
        get() = message.id to message.type

    override val commentEnabled: Boolean
        get() = true

    override val eventProperties: Pair<Any?, Any?>
        get() = message.eventProperties().let { it["ref_id"] to it["ref_type"] }

    override val pictureEnabled: Boolean
        get() = message.enablePictureComments()

    override val sourcePageName: String
        get() = message.sourcePageName()

    override fun createAction(host: CommentHost, adapter: CommentAdapter) =
        object : EmbeddedAction {
            // The handler is built once, when the action object is created, so each createAction
            // call produces a separate handler bound to that host and adapter.
            private val handler = CommentEventHandler(host, adapter, message)
            override fun execute() {
                handler.unregister()
            }
        }

    override val replyHint: String?
        get() = CommentHelper.getCommentTip(message)

    override val isCommentForbidden: Boolean
        get() = message.isCommentForbidden

    override fun onCommentAdded(count: Int, sender: Any, comment: Comment) {
        // Adds the delta to the stored count, for example 5 plus 1 gives 6, before posting, so
        // subscribers to MessageEvent see the new value; sender travels with the event.
        message.commentCount += count
        EventBusHelper.post(MessageEvent(message, sender))
    }

    override val privacyTip: String?
        get() = null
}
