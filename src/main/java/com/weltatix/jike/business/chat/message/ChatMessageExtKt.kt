/*
 * Extension helpers that decide how chat messages are shown and grouped, by sender, by time and by
 * conversation.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.core.json.DateTime
import com.weltatix.jike.core.util.DateFormatUtils
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.data.server.meta.chat.message.UserChatMessage
import com.weltatix.jike.global.UserManager
import java.util.concurrent.TimeUnit

fun UserChatMessage.isMine(): Boolean = UserManager.getInstance().isCurrentUser(user)

/**
 * Passes three patterns, from time-only to a full date with year, and DateFormatUtils.formatDate
 * chooses which one applies.
 */
fun DateTime.toFormatTimestamp() = DateFormatUtils.formatDate(this.millis, "HH:mm", "MM/dd HH:mm",
        "yyyy/MM/dd HH:mm")

fun ChatMessage.formatTimestamp(): String = createdAt.toFormatTimestamp()

fun ChatMessage.isSpanTooLong(that: ChatMessage?): Boolean {
    // True when there is no earlier message or the gap exceeds ten minutes: 10:11 after 10:00 is
    // true, while 10:10 is not.
    return that == null || this.createdAt.millis - that.createdAt.millis > TimeUnit.MINUTES.toMillis(10)
}

fun ChatMessage.belongTo(conversation: Conversation): Boolean = this.conversationId == conversation.id()
