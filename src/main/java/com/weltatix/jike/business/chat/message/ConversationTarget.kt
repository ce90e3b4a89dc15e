/*
 * Identifies a conversation by its id or, when no id is known, by the recipient's username, and
 * turns that into a one-entry request parameter map.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.chat.Conversation

class ConversationTarget(
        var conversationId: String?,
        private var username: String?
) {

    companion object TargetFactory {
        fun forUsername(username: String): ConversationTarget {
            return ConversationTarget(null, username)
        }

        fun fromConversation(conversation: Conversation): ConversationTarget {
            return ConversationTarget(conversation.id, conversation.user?.username)
        }
    }

    fun hasConversationId(): Boolean {
        return !conversationId.isNullOrEmpty()
    }

    /**
     * A non-empty conversationId wins, so toIdMap("conversationId") gives {conversationId: id}.
     * With a null or empty id, forUsername("bob") gives {recipientUsername: "bob"}, and a missing
     * username becomes an empty string.
     */
    fun toIdMap(idFieldName: String): Map<String, String> {
        val field = when {
            hasConversationId() -> idFieldName
            else -> "recipientUsername"
        }
        val value = when {
            hasConversationId() -> conversationId
            else -> username
        }
        return mapOf(field to (value ?: ""))
    }
}
