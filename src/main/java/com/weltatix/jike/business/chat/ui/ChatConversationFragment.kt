/*
 * Shows one conversation's messages and pages through them. initView reads the conversation, gets
 * a presenter from ChatControllerFactory, registers for bus events, marks the conversation as
 * ChatSender's current one and loads the latest page. Until that load ends, blocks given to
 * runWhenReady are queued. Paging goes through the presenter with at most one request per
 * direction, and bus events about this conversation's messages update, move or open rows.
 * onDestroyView undoes the registration, the subscriptions and the current-conversation mark.
 */
package com.weltatix.jike.business.chat.ui

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import com.weltatix.jike.business.chat.message.ChatControllerFactory
import com.weltatix.jike.business.chat.message.ChatSender
import com.weltatix.jike.business.chat.message.ChatStubAlt
import com.weltatix.jike.business.chat.message.ImageMessageHolder
import com.weltatix.jike.business.chat.message.MessageFactory
import com.weltatix.jike.business.chat.message.MessageHolder
import com.weltatix.jike.business.chat.message.MutableChatMessageHolder
import com.weltatix.jike.business.chat.message.PendingMessage
import com.weltatix.jike.business.chat.message.belongTo
import com.weltatix.jike.business.chat.message.isMine
import com.weltatix.jike.business.chat.ui.messagelist.ChatRecyclerView
import com.weltatix.jike.business.chat.ui.messagelist.DividerMessage
import com.weltatix.jike.business.chat.ui.messagelist.MessageListAdapter
import com.weltatix.jike.business.chat.view.ChatContract
import com.weltatix.jike.business.chat.view.ChatInputListener
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.chat.Sticker
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.data.server.meta.chat.message.ImageChatMessage
import com.weltatix.jike.data.server.meta.chat.message.UserChatMessage
import com.weltatix.jike.data.server.response.chat.ChatMessageListResponse
import com.weltatix.jike.event.UsernameHolder
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.ui.fragment.BaseFragment
import io.belvinor.jellow.R
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.Subscribe

/**
 * The message list of one conversation inside the chat screen. The input controllers send through
 * it ([ChatInputListener]); cache events keep the list current.
 *
 * The message adapter keeps the newest message at index 0 and the list is laid out reversed, so the
 * adapter's head loading row (named "older" there) sits on the side of the newest messages and its
 * tail row on the side of the oldest ones.
 */
class ChatConversationFragment : BaseFragment(), ChatInputListener, ChatContract.ChatListView, MessageListAdapter.LoadListener {

    private lateinit var conversation: Conversation
    private lateinit var presenter: ChatContract.ChatListPresenter
    private lateinit var messageList: ChatRecyclerView
    private lateinit var tvUnread: TextView
    /**
     * Created with the fragment rather than the view; the fragment itself is its LoadListener.
     */
    private val messageAdapter = MessageListAdapter(this)
    private val disposables = CompositeDisposable()

    /**
     * Stays false until the first latest-page load ends, on success or error; while false,
     * runWhenReady queues blocks in pendingBlocks.
     */
    private var ready = false
    private val pendingBlocks = mutableListOf<() -> Unit>()
    /**
     * One flag per paging direction, so repeated requests for the same edge start only one load
     * until it ends.
     */
    private var loadingHead = false
    private var loadingTail = false

    override fun getLayoutRes(): Int = R.layout.chat_fragment_conversation

    override fun initView(view: View) {
        // Without a conversation argument the fragment throws at once rather than show an empty
        // chat.
        conversation = requireArguments().getParcelable("chat_conversation")
                ?: throw IllegalArgumentException("Chat without conversation!")
        messageList = view.findViewById(R.id.rvMessages)
        tvUnread = view.findViewById(R.id.tvUnread)
        messageList.adapter = messageAdapter
        tvUnread.setOnClickListener {
            // Jumps to the divider when the adapter has one (position > -1), otherwise to index 0,
            // the newest message, and then hides the unread badge.
            val position = messageAdapter.dividerPosition
            messageList.scrollToPosition(if (position > -1) position else 0)
            setUnreadCount(0)
        }

        presenter = ChatControllerFactory.createConversationController(conversation)
        presenter.setItem(this)
        EventBusHelper.register(this)

        // onDestroyView clears this mark only if it still points at this conversation, so a chat
        // that replaced it keeps its own.
        ChatSender.currentConversation = conversation
        // an open chat gets pushed messages, whether or not the conversation list was shown
        ChatSender.registerSocket()
        disposables.add(presenter.loadLatest().subscribe({ response ->
            val messages = response.data.toMutableList<ChatMessage>()
            // The divider is inserted before the page reaches the adapter. The last argument is
            // true only when the response carries a load-more key.
            insertUnreadDivider(messages, response)
            messageAdapter.setMessages(messages, false, response.loadMoreKey() != null)
            // the list stacks from its end: without this it would open at the oldest row of the page
            messageList.scrollToTop()
            ChatSender.syncConversation(conversation)
            onReady()
        }, {
            // Ready is set on error too, so queued blocks still run after a failed load.
            onReady()
        }))
    }

    override fun onDestroyView() {
        EventBusHelper.unregister(this)
        presenter.clearItem()
        disposables.clear()
        if (ChatSender.currentConversation == conversation) {
            ChatSender.currentConversation = null
        }
        super.onDestroyView()
    }

    private fun onReady() {
        ready = true
        // Blocks run in the order they were queued. ready stays true afterwards, so later blocks
        // run at once.
        pendingBlocks.forEach { it() }
        pendingBlocks.clear()
    }

    /**
     * Puts the new-message divider below the unread messages, i.e. just after the last read one.
     */
    private fun insertUnreadDivider(messages: MutableList<ChatMessage>, response: ChatMessageListResponse) {
        if (response.unreadCount <= 0) return
        // A null id never matches, even when lastReadMessageId is null too.
        val lastRead = messages.indexOfFirst { it.id != null && it.id == response.lastReadMessageId }
        // Messages are newest first, so indexes below lastRead are the unread ones. For example, 3
        // unread messages put the last read one at index 3, and the divider goes in at 3, between
        // them. A last read message at index 0, or not on this page (-1), gets no divider.
        if (lastRead > 0) {
            messages.add(lastRead, DividerMessage)
        }
    }

    // ---------------------------------------------------------------- ChatInputListener

    override fun onInputCleared() {
        // the chat screen may hand this fragment its controller before the view exists
        if (::messageList.isInitialized) messageList.scrollToTop()
    }

    override fun sendText(text: String) {
        presenter.sendMessage(MessageFactory.createTextMessage(conversation, text))
    }

    override fun sendTextWithMentions(text: String, mentionUsernames: List<String>, mentionAll: Boolean) {
        presenter.sendMessage(MessageFactory.createTextMessage(conversation, text, mentionUsernames, mentionAll))
    }

    override fun sendSticker(sticker: Sticker) {
        presenter.sendMessage(MessageFactory.createStickerMessage(conversation, sticker))
    }

    override fun sendPicture(path: String) {
        presenter.sendMessage(MessageFactory.createImageMessage(conversation, path))
    }

    override fun runWhenReady(block: () -> Unit): Boolean {
        // Always returns true; a block given before the first load ends waits in pendingBlocks.
        if (ready) block() else pendingBlocks += block
        return true
    }

    /**
     * While the newest message is out of sight, back first returns to it.
     */
    override fun isKeepAlive(): Boolean {
        // Returns false, letting back proceed, when the list is empty or the newest row (index 0)
        // is visible. Otherwise it scrolls there and consumes the back press.
        if (messageAdapter.messages.isEmpty() || messageList.isPositionVisible(0)) return false
        messageList.scrollToTop()
        return true
    }

    // ---------------------------------------------------------------- ChatListView

    override fun showMessages(messages: List<ChatMessage>) {
        messages.forEach { messageAdapter.updateMessage(it) }
    }

    override fun setUnreadCount(count: Int) {
        tvUnread.visibility = if (count > 0) View.VISIBLE else View.GONE
        tvUnread.text = getString(R.string.chat_unread_count, count)
    }

    // ---------------------------------------------------------------- LoadListener

    /** Head row: the messages newer than the newest one shown. */
    override fun loadOlder(id: String?) {
        // A null id means there is no edge to page from. The flag is cleared on success and on
        // error, so the next request can start.
        if (id == null || loadingHead) return
        loadingHead = true
        disposables.add(presenter.loadAfter(id).subscribe({
            loadingHead = false
            // Rows newer than the head go to the adapter's index-0 side, the newest end.
            messageAdapter.prependMessages(it)
        }, { loadingHead = false }))
    }

    /** Tail row: the messages older than the oldest one shown. */
    override fun loadNewer(id: String?) {
        if (id == null || loadingTail) return
        loadingTail = true
        disposables.add(presenter.loadBefore(id).subscribe({
            loadingTail = false
            // Older rows are appended at the adapter's end, the oldest side.
            messageAdapter.appendMessages(it)
        }, { loadingTail = false }))
    }

    // ---------------------------------------------------------------- events

    @Subscribe
    fun onEvent(event: MessageHolder) {
        val message = event.message
        if (!message.belongTo(conversation)) return
        messageAdapter.updateMessage(message)
        // Anything that is not a user message, or is another user's message, counts as incoming.
        // The list follows it only if the newest row was already in sight, so a reader scrolled
        // back is not pulled away.
        val incoming = message !is UserChatMessage || !message.isMine()
        if (incoming && messageList.isPositionVisible(0)) {
            messageList.scrollToTop()
        }
    }

    @Subscribe
    fun onEvent(event: PendingMessage) {
        if (event.message.belongTo(conversation)) {
            // A queued message of this conversation always scrolls to the newest row, wherever the
            // list was.
            messageList.scrollToTop()
        }
    }

    @Subscribe
    fun onEvent(event: MutableChatMessageHolder) {
        // Resend of a failed message: it moves to the newest place and goes through the queue again.
        val message = event.message as? UserChatMessage ?: return
        if (!message.belongTo(conversation)) return
        // The failed message moves to index 0 before it is resent, so it shows as the newest.
        messageAdapter.moveToTop(message)
        presenter.sendMessage(message)
    }

    @Subscribe
    fun onEvent(event: ImageMessageHolder) {
        if (!event.message.belongTo(conversation)) return
        // Pictures in time order, oldest first, opened at the tapped one.
        val images = messageAdapter.messages.filterIsInstance<ImageChatMessage>().reversed()
        val pictures = ArrayList<Picture>()
        var index = 0
        images.forEach { message ->
            val picture = message.usablePicture ?: return@forEach
            // Messages without a usable picture are skipped, so index counts only the pictures
            // kept. It is taken before the tapped one is added, and stays 0 if the tapped message
            // has no picture.
            if (message == event.message) index = pictures.size
            pictures += picture
        }
        if (pictures.isEmpty()) return
        Navigator.openPicture(requireContext(), PicturePayload(index, pictures, ArrayList<Rect>()))
    }

    @Subscribe
    fun onEvent(event: ChatStubAlt) {
        // The divider being shown means the unread messages are on screen, so the badge is hidden.
        setUnreadCount(0)
    }

    @Subscribe
    fun onEvent(event: UsernameHolder) {
        // The user's stories were read: their avatars lose the unread ring.
        messageAdapter.updateUserMessages(event.username) { it.user.hasUnreadStories = false }
    }

    override fun getPageName(): String = "CONVERSATION_DETAIL"
}
