/*
 * Listens on the app event bus for changes to one message and tells the comment host to update.
 * Registration happens in the constructor, so the owner must call unregister when done, or the bus
 * keeps delivering to this object. Message and top-comment events sent by this adapter are
 * ignored. For the other events, the host is refreshed only when the message reports that it
 * actually changed.
 */
package com.weltatix.jike.business.comment.ui.presenter

import com.weltatix.jike.business.comment.model.CommentWithFlag
import com.weltatix.jike.business.comment.model.CommentWithSender
import com.weltatix.jike.business.comment.ui.CommentAdapter
import com.weltatix.jike.business.media.session.MediaSession
import com.weltatix.jike.business.picture.options.TileControllerHolder
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.event.MessageEvent
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.android.sdk.collection.replace
import org.greenrobot.eventbus.Subscribe

class CommentEventHandler(private val host: CommentHost, private val adapter: CommentAdapter, private val message: Message) {
    init {
        EventBusHelper.register(this)
    }

    fun unregister() {
        EventBusHelper.unregister(this)
    }

    @Subscribe
    fun onEvent(event: CommentWithFlag) {
        if (event.comment.isTarget(message)) {
            // An unflagged event passes a negative delta covering the comment and its replies; for
            // example, replyCount 3 gives -4. A flagged event passes +1.
            host.onLikeChanged(
                    if (!event.flag) -(event.comment.replyCount + 1) else 1,
                    event.flag,
                    event.comment
            )
        }
    }

    @Subscribe
    fun onEvent(event: MediaSession) {
        if (event.mediable == message) {
            host.refreshAll()
        }
    }

    @Subscribe
    fun onEvent(event: TileControllerHolder) {
        if (message == event.pictureOption.message) {
            message.pictures.replace(event.pictureOption.pictures)
            host.refreshAll()
        }
    }

    @Subscribe
    fun onEvent(event: MessageEvent) {
        if (adapter == event.sender) return
        if (message.updateSelf(event.message)) host.refreshAll()
    }

    @Subscribe
    fun onEvent(event: CommentWithSender) {
        if (adapter == event.sender) return
        if (message.updateTopComment(event.comment)) host.refreshAll()
    }
}
