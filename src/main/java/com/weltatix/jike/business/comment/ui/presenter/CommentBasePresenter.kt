/*
 * Base presenter that keeps one comment in step with changes broadcast on the event bus.
 * Subclasses call register when they want events, and unregister must be called to stop delivery.
 * Edits from other senders are merged into the held comment, and the host is refreshed only when
 * the merge reports a change. Picture updates addressed to this comment replace its picture list.
 */
package com.weltatix.jike.business.comment.ui.presenter

import com.weltatix.jike.business.comment.model.CommentWithSender
import com.weltatix.jike.business.comment.ui.CommentAdapter
import com.weltatix.jike.business.picture.options.TileControllerHolder
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.android.sdk.collection.replace
import org.greenrobot.eventbus.Subscribe

open class CommentBasePresenter(protected val host: CommentHost, private val adapter: CommentAdapter, protected val comment: Comment) {

    protected fun register() {
        EventBusHelper.register(this)
    }

    fun unregister() {
        EventBusHelper.unregister(this)
    }

    @Subscribe
    fun onEvent(event: CommentWithSender) {
        // Events sent by this presenter's own adapter are ignored, so a change it published is not
        // applied to itself a second time.
        if (adapter == event.sender) {
            return
        }
        if (comment.updateSelf(event.comment)) {
            host.refreshAll()
        }
    }

    @Subscribe
    fun onEvent(event: TileControllerHolder) {
        // Picture options for any other message are skipped; the match uses equality with the held
        // comment.
        if (comment != event.pictureOption.message) {
            return
        }
        comment.pictures.replace(event.pictureOption.pictures)
        host.refreshAll()
    }

}
