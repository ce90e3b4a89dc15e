/*
 * Pairs a comment with its sender; it is posted on the event bus.
 */
package com.weltatix.jike.business.comment.model

import com.weltatix.jike.data.server.meta.type.message.Comment

class CommentWithSender(var comment: Comment, var sender: Any)
