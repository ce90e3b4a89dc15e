/*
 * Chooses the chat controller for a chat screen from what the launcher carries. A known
 * conversation type decides first, then a recipient or username, and otherwise an empty
 * controller.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.business.chat.ui.ChatMessageListPresenter
import com.weltatix.jike.business.chat.ui.GroupChatPresenter
import com.weltatix.jike.business.chat.ui.PrivateChatController
import com.weltatix.jike.business.chat.view.ChatController
import com.weltatix.jike.business.chat.view.ChatHost
import com.weltatix.jike.business.chat.view.ChatLayout
import com.weltatix.jike.business.chat.view.ChatContract.ChatListPresenter
import com.weltatix.jike.data.server.meta.chat.Conversation

object ChatControllerFactory {

    fun createConversationController(conversation: Conversation): ChatListPresenter {
        return ChatMessageListPresenter(conversation)
    }

    fun createChatController(containerController: ChatHost, containerLayoutProvider: ChatLayout, launcher: ChatLauncher): ChatController {
        // A conversation whose type is neither "GROUP_CHAT" nor "PRIVATE_CHAT" does not return
        // here and falls through to the recipient and username check.
        launcher.conversation?.let {
            when (it.type) {
                "GROUP_CHAT" -> return GroupChatPresenter(containerController, containerLayoutProvider, it)
                "PRIVATE_CHAT" -> return PrivateChatController(containerController, containerLayoutProvider, it, null, null)
                else -> Unit
            }
        }
        // Either value alone is enough. The private controller then gets a null conversation and
        // both values as they are, so one of them may be null.
        if (launcher.recipient != null || launcher.username != null) {
            return PrivateChatController(containerController, containerLayoutProvider, null, launcher.recipient, launcher.username)
        }
        // Nothing to chat with: a controller that only uses the interface defaults
        return object : ChatController {}
    }
}
