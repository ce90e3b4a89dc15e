package com.weltatix.jike.business.chat.message

import com.weltatix.jike.business.network.UnreadStatsRegistry
import com.weltatix.jike.business.unread.MeEntryRepository
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.SocketConnection
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.data.client.ability.Retainable
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.data.server.meta.chat.message.ImageChatMessage
import com.weltatix.jike.data.server.meta.chat.message.PictureChatMessage
import com.weltatix.jike.data.server.meta.chat.message.ShareCardChatMessage
import com.weltatix.jike.data.server.meta.chat.message.SystemChatMessage
import com.weltatix.jike.data.server.meta.chat.message.UserChatMessage
import com.weltatix.jike.glide.ImageUtil
import com.weltatix.jike.model.api.ConversationApi
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.RxQiniu
import io.reactivex.Observable
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

/**
 * Sends user messages one at a time, in the order they were queued; all state lives in this
 * object.
 */
object ChatSender {
    /**
     * True while a task is in flight; sendNext does nothing until onSendFinished clears it.
     */
    private var sending = false
    private val pendingQueue: Queue<SendingTask> = LinkedBlockingQueue()

    var currentConversation: Conversation? = null
    private val callbacks = mutableListOf<ChatMessageCallback>()
    private val observers = mutableMapOf<String, SocketConnection.EventSubscription<*>>()

    @JvmStatic
    fun clearCache() {
        ChatManager.reset()
        // The socket subscriptions belong to the account that is going away.
        observers.clear()
    }

    /**
     * Subscribes once per socket address to the chat messages pushed over the socket; calling it
     * again does nothing.
     */
    @JvmStatic
    fun registerSocket() {
        val url = UnreadStatsRegistry.unreadStatsUrl ?: return
        if (observers.containsKey(url)) return
        val subscription = SocketConnection.EventSubscription(url, "", SOCKET_EVENT_MESSAGE, ChatMessage::class.java,
                onNext = { receiveMessage(it) })
        observers[url] = subscription
        ServiceHub.websocketService.subscribe(subscription)
    }

    /**
     * A message pushed by the server. A conversation this client does not know yet is fetched
     * first. This session's own sends come back with its echo id: their send reply shows them.
     */
    fun receiveMessage(message: ChatMessage) {
        if ((message as? UserChatMessage)?.echo?.distinctId == MessageFactory.echoSessionId) return
        val conversationId = message.conversationId ?: return
        val cached = ChatManager.conversationCache.getConversation(conversationId)
        if (cached != null) {
            deliver(cached, message)
        } else {
            ConversationApi.getConversation(conversationId)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ conversation ->
                        ChatManager.conversationCache.putConversation(conversation)
                        deliver(conversation, message)
                    }, { Logger.logThrowable(it) })
        }
    }

    private fun deliver(conversation: Conversation, message: ChatMessage) {
        // A message into the open chat is read at once; others count as unread.
        val open = currentConversation == conversation
        val mine = message is UserChatMessage && message.isMine()
        saveAndNotify(message, markUnread = !open && !mine)
        if (open) {
            syncConversation(conversation)
        }
    }

    fun addCallback(callback: ChatMessageCallback) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: ChatMessageCallback) {
        callbacks.remove(callback)
    }

    fun syncConversation(conversation: Conversation) {
        ConversationApi.markConversationRead(conversation).subscribe {
            ChatManager.conversationCache.markRead(conversation)
        }
    }

    fun enqueueMessage(
            conversation: Conversation, message: UserChatMessage, silent: Boolean = false, markAsRead: Boolean = true) {
        // Status 1 marks the message as sending; it is stored and shown before the network call
        // starts.
        message.status = 1
        saveAndNotify(message)
        EventBusHelper.post(PendingMessage(message))
        pendingQueue += SendingTask(conversation, message, silent, markAsRead)
        sendNext()
    }

    private fun sendNext() {
        if (sending) return
        pendingQueue.poll()?.also { sendTask(it) }
    }

    /**
     * The message's own status is set here: 0 on success, -1 on failure.
     */
    private fun sendTask(task: SendingTask) {
        Logger.debug("Sending chat message ... ${pendingQueue.size} messages in queue")

        sending = true
        val conversation = task.conversation
        val message = task.message

        fun saveSuccess(m: ChatMessage) {
            // The server reply must be Retainable, or this cast throws.
            val retainable = m as Retainable
            message.retain(retainable)
            m.status = 0
            saveAndNotify(m)
        }

        fun saveFailure(e: Throwable) {
            message.status = -1
            saveAndNotify(message)
        }

        fun assignConversationId(response: ChatMessage) {
            // Only conversations created by this send, which have no id yet, get the server id
            // copied onto the cached entry found by username.
            if (conversation.id != null) {
                return
            }
            val username = conversation.user?.username ?: return
            val cached = ChatManager.conversationCache.findByUsername(username) ?: return
            cached.id = response.conversationId
            ChatManager.conversationCache.putConversation(cached)
        }

        fun reloadImage(m: ChatMessage) {
            val url = (m as? ImageChatMessage)?.remotePicture?.preferMiddleUrl() ?: return
            ImageUtil.loadSized(url)
        }

        // Picture messages upload first and are refreshed with the picture key before the send
        // request.
        val sendPipeline = if (message is PictureChatMessage) {
            upload(message).doOnNext { m -> saveAndNotify(m) }
        } else {
            Observable.just(message)
        }

        sendPipeline
            .flatMap { ConversationApi.sendChatMessage(conversation, it, task.silent, task.markAsRead) }
            .doFinally { onSendFinished() }
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnNext(::assignConversationId)
            .doOnNext(::reloadImage)
            .doOnNext(::saveSuccess)
            .doOnError { e: Throwable -> saveFailure(e) }
            .subscribe()
    }

    /**
     * Releases the sending lock and starts the next queued task, so the queue keeps draining after
     * each send.
     */
    private fun onSendFinished() {
        sending = false
        sendNext()
    }

    internal fun saveAndNotify(message: ChatMessage, markUnread: Boolean = false) {
        ChatManager.messageCache.addMessage(message)
        val conversation = ChatManager.conversationCache.getConversation(message.conversationId)
        if (conversation != null) {
            // System messages never count as unread, and only callers passing markUnread raise the
            // count.
            if (message !is SystemChatMessage && markUnread) {
                conversation.unreadCount++
                MeEntryRepository.badgeStats
                    .addUnread(conversation, 1)
            }
            if (message.isMentioned) {
                conversation.isMentioned = true
            }
        }
        ChatManager.refreshConversation(message.conversationId)
    }

    private fun upload(message: PictureChatMessage): Observable<PictureChatMessage> {
        // A message that already has a key skips the upload, so a retry does not upload the image
        // again.
        return if (message.pictureKey == null) {
            resolvePictureKey(message)
        } else {
            Observable.just(message.pictureKey)
        }
            .map {
                message.payload["pictureKey"] = it
                message.updateUploadProgress(1f)
                message
            }
    }

    private fun resolvePictureKey(message: PictureChatMessage): Observable<String> {
        val token = message.localPicture?.picUrl
            ?.let {
                RxQiniu
                    .getImageToken(it, "chat", message !is ShareCardChatMessage) { progress ->
                        message.updateUploadProgress(progress)
                        saveAndNotify(message)
                    }
            }
        // With no local picture path, the upload fails at once and the message is marked failed.
        return token ?: Observable.error(IllegalArgumentException("Image chat message with invalid local path."))
    }

    private const val SOCKET_EVENT_MESSAGE = "chatMessage"

    private data class SendingTask(
            val conversation: Conversation,
            val message: UserChatMessage,
            val silent: Boolean,
            val markAsRead: Boolean
    )
}
