/*
 * Stores an on/off switch for debug details in chat, and builds short text labels for messages and
 * conversations from their ids, statuses and timestamps.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.global.UserManager

object ChatDebugHelper {

    /**
     * Returns false when nothing has been stored under the key yet.
     */
    @JvmStatic
    fun isDebugChatInfoEnabled(): Boolean = ServiceHub.storeService.getOrDefault("enable_debug_chat_info", false)

    @JvmStatic
    fun setDebugChatInfoEnabled(enabled: Boolean) {
        ServiceHub.storeService.put("enable_debug_chat_info", enabled)
    }

    @JvmStatic
    fun describeMessage(message: ChatMessage, index: Int): String = "[$index] ${message.createdAt.formatDefault()}\n${message.id}"

    @JvmStatic
    fun describeConversation(item: Conversation): String {
        // Private chats show the current user's status first and the other member's second, each
        // blank when missing. For example, a group with status X reads "[group X] " followed by
        // the update time.
        val flag = when (item.type) {
            "GROUP_CHAT" -> "[group ${item.status}] "
            "PRIVATE_CHAT" -> "[${item.statusMap[UserManager.getInstance().user.username] ?: ""}, ${item.statusMap[item.user.username] ?: ""}] "
            else -> ""
        }
        return "$flag${item.updatedAt.formatDefault()}"
    }
}
