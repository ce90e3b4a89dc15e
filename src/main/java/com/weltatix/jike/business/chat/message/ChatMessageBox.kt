/*
 * Wraps a single ChatMessage in a class with one read-only property.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.chat.message.ChatMessage

class ChatMessageBox(val message: ChatMessage)
