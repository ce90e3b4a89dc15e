/*
 * Open list response of Conversation items, so subclasses can change where data() gets them.
 */
package com.weltatix.jike.data.server.response.chat

import androidx.annotation.Keep

import com.weltatix.jike.core.domain.ListResponse
import com.weltatix.jike.data.server.meta.chat.Conversation

@Keep
open class ConversationListResponse : ListResponse<Conversation>()
