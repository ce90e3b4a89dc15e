/*
 * Keeps comment drafts in memory keyed by id; removeDraft returns the removed draft, or null.
 */
package com.weltatix.jike.business.comment.domain

object CommentDraftCache {
    private val drafts = mutableMapOf<String, String>()

    @JvmStatic
    fun saveDraft(id: String, draft: String) {
        drafts[id] = draft
    }

    @JvmStatic
    fun removeDraft(id: String) = drafts.remove(id)
}
