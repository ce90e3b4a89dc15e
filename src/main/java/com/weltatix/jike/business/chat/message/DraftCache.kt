package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.chat.Conversation

class DraftCache {

    // String: conversationId or recipientUsername
    private val drafts = linkedMapOf<String, String?>()

    fun saveDraft(conversation: Conversation, draft: String) {
        drafts[conversation.id()] = when {
            // A draft of only "@" is stored as null, so takeDraft returns "" for it.
            draft == "@" -> null
            else -> draft
        }
    }

    /**
     * Reading a draft consumes it, so a second call returns "" until another save.
     */
    fun takeDraft(conversation: Conversation): String {
        // both entries are removed, the one keyed by id wins
        val draftById = conversation.id?.let { drafts.remove(it) }
        val draftByUsername = conversation.user?.username?.let { drafts.remove(it) }
        val draft = draftById ?: draftByUsername
        return draft ?: ""
    }
}
