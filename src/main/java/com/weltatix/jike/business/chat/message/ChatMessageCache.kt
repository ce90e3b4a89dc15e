/*
 * Stores chat messages in lists keyed by conversation id. A default-value map creates each list on
 * first lookup, so the !! lookups expect a list for any key. A conversation that has both a server
 * id and a local id has its local-id messages folded into the server-id list before every read or
 * clear, so callers always see one list.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.core.util.MapUtil
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.android.sdk.collection.addOrUpdate
import java.util.LinkedList

class ChatMessageCache {

    private val messagesByConversation: Map<String, MutableList<ChatMessage>> =
            MapUtil.newDefaultValueMap { LinkedList<ChatMessage>() }

    fun addMessage(message: ChatMessage, notify: Boolean = true) {
        messagesByConversation[message.conversationId]!!.addOrUpdate(message)
        // Kept newest first (ChatMessage's order), so findMessage's first hit is the latest message.
        messagesByConversation[message.conversationId]!!.sort()
        // Posts a MessageHolder event unless notify is false, which is what
        // ChatManager.addMessages passes.
        if (notify) EventBusHelper.post(MessageHolder(message))
    }

    fun getMessages(conversation: Conversation): List<ChatMessage> {
        return mergeConversationMessages(conversation).toList()
    }

    fun findMessage(conversation: Conversation, predicate: ((ChatMessage) -> Boolean)? = null): ChatMessage? {
        return mergeConversationMessages(conversation).filter { predicate?.invoke(it) ?: true }.firstOrNull()
    }

    fun clearMessages(conversation: Conversation) {
        mergeConversationMessages(conversation).clear()
    }

    /**
     * 会话同时有 id 和 localId 时，把 localId 下还没有的消息并入 id 下的列表，清空 localId 下的列表，
     * 返回 id 下的列表
     */
    private fun mergeConversationMessages(conversation: Conversation): MutableList<ChatMessage> {
        val con = conversation
        val conId = con.id
        val localId = con.localId
        // Without both ids, the list under conversation.id() is returned as it is.
        if (conId == null || localId == null) return messagesByConversation[conversation.id()]!!
        val realList = messagesByConversation[conId]!!
        val localList = messagesByConversation[localId]!!
        // Messages already in the server-id list, as judged by contains, are skipped, and the rest
        // are re-keyed to the server id.
        val addList = localList.filterNot { realList.contains(it) }
        addList.forEach {
            it.conversationId = conId
            realList += it
        }
        localList.clear()
        return realList

    }
}
