package com.weltatix.jike.business.chat.view

import android.content.Context
import com.weltatix.jike.data.server.meta.chat.Conversation

/**
 * Host side of a chat view, giving the session id, context and conversation updates.
 */
interface ChatHost {
    val sessionId: String
    fun onConversationChanged(conversation: Conversation)
    val hostContext: Context
}
