/*
 * Formats a conversation's updatedAt and tells whether its unreadCount is above zero.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.chat.Conversation

fun Conversation.formatTimestamp() = updatedAt.toFormatTimestamp()

fun Conversation.hasUnread() = unreadCount > 0
