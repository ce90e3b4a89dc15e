package com.weltatix.jike.business.chat.view

import android.content.Context
import com.weltatix.jike.data.server.meta.chat.Conversation

/**
 * Host side of a chat view, giving the context, the page name and conversation updates.
 */
interface ChatHost {
    val context: Context
    val hostPageName: String
    fun onConversationChanged(conversation: Conversation)
}
