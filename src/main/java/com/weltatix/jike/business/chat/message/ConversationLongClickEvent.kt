/*
 * Wraps the conversation that a long click refers to, as an event payload.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.chat.Conversation

class ConversationLongClickEvent(val conversation: Conversation)
