/*
 * Read-only wrapper over a message list that exposes size, indexed access and the last message,
 * which throws when the list is empty.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.chat.message.ChatMessage

class ChatMessageList(messages: List<ChatMessage>) {
    private val messages = messages
    val last: ChatMessage get() = messages.last()
    val size: Int get() = messages.size
    operator fun get(index: Int): ChatMessage = messages[index]
}
