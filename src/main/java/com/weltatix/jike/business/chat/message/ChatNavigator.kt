/*
 * Starts chat screens. User chats and conversations go to the chat container activity with the
 * user or conversation in its extras. Conversations without a usable membership go to a group
 * cover screen, keyed only by conversation id.
 */
package com.weltatix.jike.business.chat.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.weltatix.jike.business.chat.ui.ChatContainerActivity
import com.weltatix.jike.business.chat.ui.GroupChatCoverActivity
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import io.belvinor.android.sdk.attr.bundleOf

/**
 * 聊天相关页面启动出口。
 */
object ChatNavigator {

    fun openUserChat(context: Context, user: User) {
        context.startChatContainer(bundleOf("chatRecipient" to user))
    }

    fun openChat(context: Context, conversation: Conversation) {
        val local = ChatManager.conversationCache.getConversation(conversation.id)
        val completed = conversation.membership != null
        // A cached conversation with a membership comes first. The passed conversation overwrites
        // that cache entry, with false as the second argument, and then opens. If not, the passed
        // conversation opens directly when its membership is set and is not "KICKED". Every other
        // case, including a null membership with no cached entry, shows the cover.
        when {
            local?.membership != null -> {
                ChatManager.conversationCache.putConversation(conversation, false)
                openConversation(context, conversation)
            }
            completed && conversation.membership != "KICKED" -> {
                openConversation(context, conversation)
            }
            else -> startGroupCover(context, conversation.id)
        }
    }

    fun openConversation(context: Context, conversation: Conversation) {
        context.startChatContainer(bundleOf("chat_conversation" to conversation))
    }

    /**
     * Both container entry points go through this method, so only the extras key separates them:
     * "chatRecipient" for a user and "chat_conversation" for a conversation.
     */
    private fun Context.startChatContainer(extra: Bundle) {
        Navigator.startIntent(this, Intent(this, ChatContainerActivity::class.java).putExtras(extra))
    }

    private fun startGroupCover(context: Context, conversationId: String) {
        val intent = Intent(context, GroupChatCoverActivity::class.java).putExtra("id", conversationId)
        Navigator.startIntent(context, intent)
    }
}
