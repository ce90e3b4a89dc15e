/*
 * Conversation list response whose data() returns its own conversations field, carried alongside
 * an optional banner, unread stats and an untyped pokesEntry, all kept from shrinking by @Keep.
 */
package com.weltatix.jike.data.server.response.chat

import androidx.annotation.Keep

import com.weltatix.jike.data.server.meta.chat.ChatUnreadStats
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.type.banner.Banner

@Keep
class InteractiveMessagesResponse : ConversationListResponse() {
    var conversations: List<Conversation> = mutableListOf()
    var banner: Banner? = null
    var unreadStats: ChatUnreadStats? = null
    var pokesEntry: Any? = null

    override fun data(): List<Conversation> {
        return conversations
    }

}
