/*
 * Serves one conversation's message list to an attached ChatContract.ChatListView. Each load
 * method requests a page from ConversationApi, moves to the main thread, writes the result into
 * ChatManager's cache and returns the Single for the caller to subscribe. loadLatest replaces the
 * cached messages, loadBefore and loadAfter add to them, and loadNewer chooses between loadLatest
 * and loadAfter. Event bus registration follows setItem and clearItem, so the ChatStub and
 * ConversationCarrier handlers run only while a view is attached; sending goes to ChatSender's
 * queue.
 */
package com.weltatix.jike.business.chat.ui

import com.weltatix.jike.business.chat.holder.BaseHolder
import com.weltatix.jike.business.chat.message.ChatManager
import com.weltatix.jike.business.chat.message.ChatSender
import com.weltatix.jike.business.chat.message.ChatStub
import com.weltatix.jike.business.chat.message.ConversationCarrier
import com.weltatix.jike.business.chat.view.ChatContract
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.chat.message.SystemChatMessage
import com.weltatix.jike.data.server.meta.chat.message.UserChatMessage
import com.weltatix.jike.data.server.response.chat.ChatMessageListResponse
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.ConversationApi
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.Subscribe

/**
 * Loads the pages of one conversation's messages into the message cache and sends messages into
 * it. Pages come newest first.
 */
class ChatMessageListPresenter(private var conversation: Conversation)
    : BaseHolder<ChatContract.ChatListView>(), ChatContract.ChatListPresenter {

    override fun setItem(item: ChatContract.ChatListView) {
        super.setItem(item)
        // Paired with the unregister in clearItem; without that, the presenter would keep
        // receiving events after its view is cleared.
        EventBusHelper.register(this)
    }

    override fun clearItem() {
        EventBusHelper.unregister(this)
        super.clearItem()
    }

    /**
     * The newest page; it replaces what the cache held for the conversation.
     */
    override fun loadLatest(): Single<ChatMessageListResponse> {
        return ConversationApi.chatMessages(conversation)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    ChatManager.replaceMessages(conversation, it.data)
                    item?.setUnreadCount(it.unreadCount)
                }
    }

    /**
     * The messages after the newest cached one, or the newest page when nothing is cached.
     */
    override fun loadNewer(): Single<ChatMessageListResponse> {
        // The anchor is the cached message the search matches, skipping messages without an id and
        // system messages. When nothing matches, for example with an empty cache, the whole newest
        // page is loaded instead.
        val latestId = ChatManager.messageCache.findMessage(conversation) { it.id != null && it !is SystemChatMessage }?.id
                ?: return loadLatest()
        return loadAfter(latestId)
    }

    override fun loadBefore(messageId: String): Single<ChatMessageListResponse> {
        return ConversationApi.chatMessages(conversation, loadMoreBeforeId = messageId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { ChatManager.addMessages(it.data) }
    }

    override fun loadAfter(messageId: String): Single<ChatMessageListResponse> {
        return ConversationApi.chatMessages(conversation, loadMoreAfterId = messageId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { ChatManager.addMessages(it.data) }
    }

    override fun sendMessage(message: UserChatMessage) {
        ChatSender.enqueueMessage(conversation, message)
    }

    @Subscribe
    fun onEvent(event: ChatStub) {
        // The socket came back: fetch what arrived meanwhile and show the cached list.
        loadNewer().subscribe({ _ ->
            item?.showMessages(ChatManager.messageCache.getMessages(conversation))
        }, { _ -> })
    }

    @Subscribe
    fun onEvent(event: ConversationCarrier) {
        // Only an update for the conversation this presenter serves is taken. Its instance
        // replaces the held one, so later requests use the updated fields.
        if (event.conversation == conversation) {
            conversation = event.conversation
        }
    }
}
