package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.chat.message.ChatMessage

/**
 * Posted by the message cache whenever a message is added or replaced.
 */
class MessageHolder(val message: ChatMessage)
