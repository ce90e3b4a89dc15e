/*
 * Wraps a comment's hasPic() as a no-argument predicate for takeIfVisible.
 */
package com.weltatix.jike.business.comment.ui

import com.weltatix.jike.data.server.meta.type.message.Comment

internal class HasPicPredicate(private val comment: Comment) : () -> Boolean {

    override fun invoke() = comment.hasPic()
}
