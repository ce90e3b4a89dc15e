/*
 * Pairs a Conversation with a User as two read-only properties.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.user.User

class ConversationMember(val conversation: Conversation, val member: User)
