/*
 * Comment host that can also publish a comment or reply, returning the created comment as an
 * Observable and reporting failure per reply target.
 */
package com.weltatix.jike.business.comment.ui.presenter

import com.weltatix.jike.business.personalupdate.domain.SendingPicture
import com.weltatix.jike.data.server.meta.type.message.Comment
import io.reactivex.Observable

interface CommentPublisher : CommentHost {
    fun publish(content: String?, pictures: SendingPicture, replyToCommentId: String?, syncPersonalUpdate: Boolean): Observable<Comment>

    fun onPublishFailed(replyCommentId: String?)
}
