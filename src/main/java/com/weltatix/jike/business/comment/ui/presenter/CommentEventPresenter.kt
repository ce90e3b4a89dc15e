/*
 * Comment presenter that subscribes on construction, so every instance is live until unregister is
 * called. On top of the base events, it handles flagged comment events and turns them into either
 * a full refresh or a like change.
 */
package com.weltatix.jike.business.comment.ui.presenter

import com.weltatix.jike.business.comment.model.CommentWithFlag
import com.weltatix.jike.business.comment.ui.CommentAdapter
import com.weltatix.jike.data.server.meta.type.message.Comment
import org.greenrobot.eventbus.Subscribe

class CommentEventPresenter(host: CommentHost, adapter: CommentAdapter, comment: Comment) : CommentBasePresenter(host, adapter, comment) {

    init {
        register()
    }

    @Subscribe
    fun onEvent(event: CommentWithFlag) {
        // When flag is false and the merge changes the comment, the host refreshes. Otherwise, if
        // the event targets this comment, the host gets +1 when flag is true and -1 when it is
        // false, including the case where an unflagged merge found nothing to change.
        if (!event.flag && comment.updateSelf(event.comment)) {
            host.refreshAll()
        } else if (event.comment.isTarget(comment)) {
            host.onLikeChanged(if (event.flag) 1 else -1, event.flag, event.comment)
        }
    }

}
