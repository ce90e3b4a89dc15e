/*
 * Binds SingleResponse to Comment, giving a single comment its own concrete, non-generic response
 * class.
 */
package com.weltatix.jike.data.server.response.comment;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.type.message.Comment;

@Keep
public class CommentResponse extends SingleResponse<Comment> {
}
