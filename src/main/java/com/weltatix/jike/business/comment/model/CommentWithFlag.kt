/*
 * Pairs a comment with a boolean flag; both can be changed.
 */
package com.weltatix.jike.business.comment.model

import com.weltatix.jike.data.server.meta.type.message.Comment

class CommentWithFlag(var comment: Comment, var flag: Boolean)
