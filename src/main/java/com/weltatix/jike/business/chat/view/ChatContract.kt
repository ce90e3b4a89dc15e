/*
 * Contract between the chat list presenter and its view. The presenter loads pages of messages:
 * the latest, newer ones, or ones before or after a given message id. It also sends user messages.
 * The view receives the message lists to show and the unread count.
 */
package com.weltatix.jike.business.chat.view

import com.weltatix.jike.business.chat.holder.Holder
import com.weltatix.jike.business.chat.holder.HolderTarget
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.data.server.meta.chat.message.UserChatMessage
import com.weltatix.jike.data.server.response.chat.ChatMessageListResponse
import io.reactivex.Single

interface ChatContract {
    interface ChatListPresenter : Holder<ChatListView> {
        fun loadLatest(): Single<ChatMessageListResponse>
        fun loadNewer(): Single<ChatMessageListResponse>
        fun loadBefore(messageId: String): Single<ChatMessageListResponse>
        fun loadAfter(messageId: String): Single<ChatMessageListResponse>
        fun sendMessage(message: UserChatMessage)
    }

    interface ChatListView : HolderTarget {
        fun showMessages(messages: List<ChatMessage>)
        fun setUnreadCount(count: Int)
    }
}
