/*
 * Sends a message built from some content to a chat the user picks. Each public entry only
 * supplies a message factory. share opens the chat search for a result, turns the returned
 * ChatTarget into a conversation, then builds the message for it and queues it with ChatSender. A
 * target resolves to the picked conversation, the cached private chat, or, failing both, a new
 * private conversation built from a server status request and then cached.
 */
package com.weltatix.jike.business.chat.message

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.weltatix.jike.business.chat.sharecard.ShareCardContent
import com.weltatix.jike.business.search.ui.SearchActivity
import com.weltatix.jike.business.search.ui.startpage.ChatSearchStartPageFragment
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.transfer.IntentResultHelper
import com.weltatix.jike.data.server.meta.Link
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.data.server.meta.chat.message.UserChatMessage
import com.weltatix.jike.model.api.ConversationApi
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Shares content into a chat: the user picks a user or a conversation in the chat search, confirms,
 * and the content goes out as a message of that conversation.
 */
object ChatSharer {

    fun shareMessage(activity: Activity, message: ChatMessage) {
        share(activity) { MessageFactory.repostMessage(it, message) }
    }

    fun shareCard(activity: Activity, content: ShareCardContent) {
        // The page name is read now, while the activity is current, and passed into the card
        // message.
        val pageName = ServiceHub.statService.getContextName(activity)
        share(activity) { MessageFactory.createShareCardMessage(it, content, pageName) }
    }

    fun shareText(activity: Activity, text: String) {
        share(activity) { MessageFactory.createTextMessage(it, text) }
    }

    fun shareLink(activity: Activity, link: Link) {
        share(activity) { MessageFactory.createShareLinkMessage(it, link) }
    }

    private fun share(activity: Activity, createMessage: (Conversation) -> UserChatMessage) {
        // The result helper needs a FragmentActivity; from anything else nothing is shared.
        val host = activity as? FragmentActivity ?: return
        val intent = Intent(activity, SearchActivity::class.java)
                .putExtra("searchOption", ChatSearchStartPageFragment.createChatOption())
        // A result without a ChatTarget under "data", or one that resolves to nothing, ends as an
        // empty Maybe, so nothing is sent and no toast is shown. Errors reach the empty handler
        // and are dropped.
        IntentResultHelper(host).requestResult(intent)
                .flatMap { result -> result.getParcelable<ChatTarget>("data")?.let { resolveConversation(it) } ?: Maybe.empty() }
                .subscribe({ conversation ->
                    ChatSender.enqueueMessage(conversation, createMessage(conversation))
                    Toaster.showText("已发送")
                }, { })
    }

    /**
     * The conversation to send into: the picked one, the cached private chat with the picked user,
     * or a new private chat built from the server's status for that user.
     */
    private fun resolveConversation(target: ChatTarget): Maybe<Conversation> {
        target.conversation?.let { return Maybe.just(it) }
        val user = target.user ?: return Maybe.empty()
        // The cache is checked before the server, so a private chat already known by username is
        // reused without a request.
        ChatManager.conversationCache.findByUsername(user.username)?.let { return Maybe.just(it) }
        // Only the first status emitted is used. The mapping runs on the main thread, where the
        // new conversation is cached, so the next share to the same user takes the cached path.
        return ConversationApi.getConversationStatus(ConversationTarget.forUsername(user.username))
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .map { info ->
                    MessageFactory.createPrivateConversation(user, info).also {
                        ChatManager.conversationCache.putConversation(it)
                    }
                }
    }
}
