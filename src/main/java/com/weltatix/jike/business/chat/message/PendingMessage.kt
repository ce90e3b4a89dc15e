package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.chat.message.ChatMessage

/**
 * Posted when a message of this user enters the send queue.
 */
class PendingMessage(val message: ChatMessage)
