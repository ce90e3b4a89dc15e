/*
 * Holds the chat state for the whole process as three replaceable caches: conversations, messages
 * per conversation, and the draft cache. A batch of incoming messages goes into the message cache
 * without posting per-message events. Afterwards the conversation of the last message is
 * refreshed, so its description and update time follow its newest non-system message. Removing a
 * conversation clears it from all three caches and posts a ConversationHolder event, while reset
 * swaps in fresh caches.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.data.server.meta.chat.message.SystemChatMessage
import com.weltatix.jike.data.server.meta.chat.message.UserChatMessage
import com.weltatix.jike.global.bus.EventBusHelper

/**
 * 聊天管理器
 * 管理聊天的列表和具体会话的消息
 **/
object ChatManager {

    var conversationCache = ConversationCache()
        private set

    var messageCache = ChatMessageCache()
        private set

    var sessionCache = DraftCache()
        private set

    fun addMessages(messages: List<ChatMessage>) {
        messages.forEach { messageCache.addMessage(it, false) }
        // Only the conversation of the last message is refreshed, and an empty list refreshes
        // nothing.
        messages.lastOrNull()?.let {
            refreshConversation(it.conversationId)
        }
    }

    fun replaceMessages(conversation: Conversation, messages: List<ChatMessage>) {
        // Clearing first drops messages that are not in the new list, including those still filed
        // under the conversation's local id.
        messageCache.clearMessages(conversation)
        addMessages(messages)
    }

    /**
     * 从会话列表移除该会话
     *
     * @param con 会话
     */
    fun removeConversation(con: Conversation) {
        conversationCache.remove(con)
        messageCache.clearMessages(con)
        sessionCache.takeDraft(con)
        EventBusHelper.post(ConversationHolder(con))
    }

    /**
     * 手动刷新会话的[Conversation.description]及[Conversation.updatedAt]字段
     *
     * @param conversationId String
     */
    fun refreshConversation(conversationId: String) {
        val con = conversationCache.getConversation(conversationId) ?: return
        if (con.membership == "KICKED") return
        // findMessage returns the newest match because the list is sorted newest first, and a
        // conversation with only system messages is left unchanged.
        val msg = messageCache.findMessage(con) { it !is SystemChatMessage } ?: return

        // updatedAt only moves forward: a stored 10:05 stays when the newest message is from
        // 10:00.
        if (con.updatedAt < msg.createdAt) {
            con.updatedAt = msg.createdAt
        }

        val prefix = when {
            // In group chats, messages from others get a sender prefix such as "name: hello",
            // while own messages and other chat types get none.
            con.type == "GROUP_CHAT" && msg is UserChatMessage && !msg.isMine() -> "${msg.user.screenName()}: "
            else -> ""
        }
        con.description = prefix + msg.getDescription()
        conversationCache.putConversation(con)
    }

    fun reset() {
        conversationCache = ConversationCache()
        messageCache = ChatMessageCache()
        sessionCache = DraftCache()
    }
}
