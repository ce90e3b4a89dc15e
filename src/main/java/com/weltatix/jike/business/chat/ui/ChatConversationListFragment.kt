/*
 * Shows the chat tab's conversation list by reusing the paging and list handling of
 * PokeListFragment and swapping in its own data source, filter, layout, title and tracked page
 * name. Pages come from ConversationApi.loadInteractiveMessages keyed by the load-more key, and
 * each conversation must pass acceptConversation to be listed. When the view is created the socket
 * is registered and the notification tip card is attached to its container. An OptionsMarker event
 * repaints the view tree through NightHelper.
 */
package com.weltatix.jike.business.chat.ui

import android.os.Bundle
import android.view.View
import com.weltatix.jike.business.chat.message.ChatSender
import com.weltatix.jike.core.night.NightHelper
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.response.chat.ConversationListResponse
import com.weltatix.jike.event.flag.OptionsMarker
import com.weltatix.jike.model.api.ConversationApi
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe

/**
 * The conversation list (the chat tab): group chats and private chats past the poke stage,
 * newest first. Chats still in the poke stage live in [PokeListFragment].
 */
class ChatConversationListFragment : PokeListFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Messages pushed over the socket keep the list and its unread counts current.
        ChatSender.registerSocket()
        // Asks to turn chat notifications on while they are off (at most every third day).
        NotificationTipCard(view.findViewById(R.id.lay_notification_tip))
    }

    override fun getLayoutRes() = R.layout.chat_fragment_conversation_list

    override fun fetchConversations(loadMoreKey: Any?): Observable<ConversationListResponse> =
            ConversationApi.loadInteractiveMessages(loadMoreKey).map { it }

    /**
     * Private chats are kept unless the status stored under the other user's username equals
     * STATUS_POKE. Group chats need a membership that is set and is not MEMBERSHIP_KICKED. Every
     * other type, the poke entry included, is dropped.
     */
    override fun acceptConversation(conversation: Conversation) = when (conversation.type) {
        Conversation.TYPE_PRIVATE_CHAT -> conversation.statusMap[conversation.user.username].orEmpty() != Conversation.STATUS_POKE
        Conversation.TYPE_GROUP_CHAT -> conversation.membership != null && conversation.membership != Conversation.MEMBERSHIP_KICKED
        else -> false
    }

    override fun titleRes() = R.string.chat_conversation_list

    override fun getPageName() = "CONVERSATION_LIST"

    @Subscribe
    fun onEvent(event: OptionsMarker) {
        rootView?.let { NightHelper.refreshViewTree(it) }
    }
}
