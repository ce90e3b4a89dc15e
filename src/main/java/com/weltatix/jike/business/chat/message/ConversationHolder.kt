/*
 * Wraps one conversation in a read-only value holder.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.chat.Conversation

class ConversationHolder(val conversation: Conversation)
