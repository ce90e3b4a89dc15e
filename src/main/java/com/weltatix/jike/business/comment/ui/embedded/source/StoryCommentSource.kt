/*
 * Adapts a Story to the CommentOwner contract with fixed settings: the type is always "STORY",
 * commenting is disabled, pictures are allowed, there is no reply hint, and a fixed privacy tip is
 * shown. No embedded action is created. New comments are folded into the story's own attached list
 * instead of being counted, and the owner's callback is told so it can redraw.
 */
package com.weltatix.jike.business.comment.ui.embedded.source

import com.weltatix.jike.business.comment.ui.CommentAdapter
import com.weltatix.jike.business.comment.ui.embedded.CommentOwner
import com.weltatix.jike.business.comment.ui.embedded.action.EmbeddedAction
import com.weltatix.jike.business.comment.ui.presenter.CommentHost
import com.weltatix.jike.data.server.meta.story.Story
import com.weltatix.jike.data.server.meta.type.message.Comment

class StoryCommentSource(private val story: Story, private val onStoryChange: () -> Unit) : CommentOwner {

    override val idAndType: Pair<String, String>
        get() = story.id to "STORY"

    override val eventProperties: Pair<Any?, Any?>
        get() = null to null

    override val commentEnabled: Boolean
        get() = false

    override val sourcePageName: String
        get() = story.sourcePageName()

    override fun onCommentAdded(count: Int, sender: Any, comment: Comment) {
        // Only primary comments not already present are taken, by list equality. For example, with
        // attachedComments [B, C] a new primary A becomes [A, B, C] and onStoryChange runs once.
        // Adding A again, or any non-primary comment, changes nothing and fires no callback.
        if (comment.isPrimary && !story.attachedComments.contains(comment)) {
            story.attachedComments = listOf(comment) + story.attachedComments
            onStoryChange()
        }
    }

    override fun createAction(host: CommentHost, adapter: CommentAdapter): EmbeddedAction? {
        // Returning null means no handler is attached for story comments.
        return null
    }

    override val replyHint: String?
        get() = null

    override val isCommentForbidden: Boolean
        get() = false

    override val pictureEnabled: Boolean
        get() = true

    override val privacyTip: String?
        get() = "留言只有你和对方可见"

}
