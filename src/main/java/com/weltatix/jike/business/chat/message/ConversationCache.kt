/*
 * Keeps an in-memory, insertion-ordered map of chat conversations keyed by id(), merges updates
 * into it and announces changes by posting a ConversationCarrier on the event bus. A private chat
 * takes over the localId of the conversation already found for the same username. Once a
 * conversation has both id and localId, the entry stored under the localId key is dropped.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.global.bus.EventBusHelper

class ConversationCache {

    private val conversations = linkedMapOf<String, Conversation>()

    fun putConversation(conversation: Conversation, notifyChanged: Boolean = true) {
        val old = conversations[conversation.id()]
        // When the cached copy compares below the incoming one, the incoming object takes over the
        // old description and updatedAt before it replaces the cached copy.
        if (old != null && old < conversation) {
            conversation.description = old.description
            conversation.updatedAt = old.updatedAt
        }
        conversations[conversation.id()] = conversation
        // Stays true only for a private chat whose username matches a cached conversation with a
        // non-null localId, and it then forces an event even when notifyChanged is false.
        var localIdUpdated = true
        // update localId
        if (conversation.type == "PRIVATE_CHAT") {
            // This lookup runs after the put above, so it also sees the entry just stored and
            // returns the first match in insertion order.
            val oldConversation = ChatManager.conversationCache
                    .findByUsername(conversation.user.username)
            if (oldConversation != null) {
                val oldLocalId = oldConversation.localId
                if (oldLocalId != null) {
                    conversation.localId = oldLocalId
                } else {
                    localIdUpdated = false
                }
            } else {
                localIdUpdated = false
            }
        } else {
            localIdUpdated = false
        }
        // delete conversation which id == null && localId != null
        if (conversation.id != null && conversation.localId != null) {
            conversations.remove(conversation.localId)
        }
        if (notifyChanged || localIdUpdated) {
            EventBusHelper.post(ConversationCarrier(conversation))
        }
    }

    fun putConversations(conversations: List<Conversation>) {
        // Turns off the per-item event, so a batch posts events only for conversations whose
        // localId was carried over.
        conversations.forEach { putConversation(it, false) }
    }

    fun getConversation(id: String): Conversation? {
        return conversations[id]
    }

    fun findByUsername(username: String): Conversation? {
        return conversations.values.firstOrNull {
            it.user?.username == username
        }
    }

    /**
     * A null predicate keeps every conversation, and the result is a new list in insertion order.
     */
    fun filterConversations(predicate: ((Conversation) -> Boolean)?): List<Conversation> {
        return conversations
                .values
                .filter { predicate?.invoke(it) ?: true }
                .toList()
    }

    /**
     * Changes the passed object itself, then puts it back with notification on, so listeners
     * always get an event.
     */
    fun markRead(conversation: Conversation) {
        conversation.unreadCount = 0
        conversation.isMentioned = false
        putConversation(conversation)

    }

    fun remove(conversation: Conversation) {
        conversations.remove(conversation.id())
    }

}
