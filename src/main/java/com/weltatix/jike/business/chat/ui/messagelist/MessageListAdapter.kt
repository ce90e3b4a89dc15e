/*
 * Feeds a chat RecyclerView from one ChatMessage list, framed by optional loading rows whose
 * presence is tracked by hasOlder and hasNewer. Every adapter position goes through headCount to
 * map onto a message index, so binds and notifications stay aligned as the top loader comes and
 * goes. Binding a loading row asks LoadListener for more messages, passing the id of the first or
 * last real message. The append and prepend methods then add the results, recompute timestamps and
 * reset the loader flags from loadMoreKey.
 */
package com.weltatix.jike.business.chat.ui.messagelist

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.chat.message.isSpanTooLong
import com.weltatix.jike.business.chat.ui.messagelist.content.ImageMessageHolder
import com.weltatix.jike.business.chat.ui.messagelist.content.NewMessageDividerHolder
import com.weltatix.jike.business.chat.ui.messagelist.content.RoofCardMessageHolder
import com.weltatix.jike.business.chat.ui.messagelist.content.ShareCardMessageHolder
import com.weltatix.jike.business.chat.ui.messagelist.content.ShareLinkMessageHolder
import com.weltatix.jike.business.chat.ui.messagelist.content.StickerMessageHolder
import com.weltatix.jike.business.chat.ui.messagelist.content.SystemMessageHolder
import com.weltatix.jike.business.chat.ui.messagelist.content.TextMessageHolder
import com.weltatix.jike.business.chat.ui.messagelist.content.UnknownMessageHolder
import com.weltatix.jike.business.chat.ui.messagelist.item.BaseMessageHolder
import com.weltatix.jike.business.chat.ui.messagelist.item.PlainMessageHolder
import com.weltatix.jike.business.chat.ui.messagelist.item.UserMessageHolder
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.data.server.meta.chat.message.ImageChatMessage
import com.weltatix.jike.data.server.meta.chat.message.RoofCardChatMessage
import com.weltatix.jike.data.server.meta.chat.message.ShareCardChatMessage
import com.weltatix.jike.data.server.meta.chat.message.ShareLinkChatMessage
import com.weltatix.jike.data.server.meta.chat.message.StickerChatMessage
import com.weltatix.jike.data.server.meta.chat.message.SystemChatMessage
import com.weltatix.jike.data.server.meta.chat.message.TextChatMessage
import com.weltatix.jike.data.server.meta.chat.message.UserChatMessage
import com.weltatix.jike.data.server.response.chat.ChatMessageListResponse
import io.belvinor.android.sdk.collection.replace

/**
 *
 * [ChatMessage] 数据列表，包括一个未读分割符
 * [LoadingMessageHolder] 起始，用于加载更久远信息
 * [LoadingMessageHolder] 末尾，用于加载更近信息
 *
 */
class MessageListAdapter(private val loader: LoadListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * History is prepended at index 0, and each entry's shouldShowTimestamp depends on the entry
     * after it.
     */
    val messages = mutableListOf<ChatMessage>()
    private var hasOlder = false
    private var hasNewer = false

    /**
     * Gives the divider's adapter position, or -1 when it is absent; for example, with the top
     * loader shown, a divider at index 3 gives position 4.
     */
    val dividerPosition: Int
        get() {
            val index = messages.indexOf(DividerMessage)
            return if (index > -1) toAdapterPosition(index) else -1
        }

    private val oldestId: String?
        get() = messages.firstOrNull { it.isRealMessage() }?.id

    private val latestId: String?
        get() = messages.lastOrNull { it.isRealMessage() }?.id

    private val headCount: Int
        get() = if (hasOlder) 1 else 0

    private val tailCount: Int
        get() = if (hasNewer) 1 else 0

    // 头部为 0
    private val topLoadingPosition: Int
        get() = if (hasOlder) 0 else -1

    // 尾部为最大
    private val bottomLoadingPosition: Int
        get() = if (hasNewer) itemCount - 1 else -1

    /**
     * Entries with the id "system", a null id, or the divider are skipped when picking the ids
     * used for loading.
     */
    private fun ChatMessage.isRealMessage() = id != "system" && this !is DividerMessage && id != null

    private fun toMessageIndex(adapterPosition: Int) = adapterPosition - headCount

    fun toAdapterPosition(messageIndex: Int) = messageIndex + headCount

    /**
     * For example, 5 messages with both loaders give 7 rows: row 0 is the top loader, row 6 the
     * bottom loader, and rows 1 to 5 map to indices 0 to 4.
     */
    override fun getItemCount() = messages.size + headCount + tailCount

    /**
     * A loader position is -1 when its flag is off, so it never matches a real position and the
     * position falls through to a message.
     */
    override fun getItemViewType(position: Int) = when (position) {
        topLoadingPosition -> TYPE_LOADING_TOP
        bottomLoadingPosition -> TYPE_LOADING_BOTTOM
        else -> messages[toMessageIndex(position)].viewType
    }

    private val ChatMessage.viewType: Int
        get() = when (this) {
            is SystemChatMessage -> TYPE_SYSTEM
            is TextChatMessage -> TYPE_TEXT
            is ImageChatMessage -> TYPE_IMAGE
            is StickerChatMessage -> TYPE_STICKER
            is RoofCardChatMessage -> TYPE_ROOF_CARD
            is ShareLinkChatMessage -> TYPE_SHARE_LINK
            is ShareCardChatMessage -> TYPE_SHARE_CARD
            is DividerMessage -> TYPE_DIVIDER
            else -> TYPE_UNKNOWN
        }

    /**
     * System, roof card, divider and unknown types are wrapped in PlainMessageHolder, and the
     * other message types in UserMessageHolder, each given its content holder constructor.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_LOADING_TOP, TYPE_LOADING_BOTTOM -> LoadingMessageHolder(parent)
        TYPE_SYSTEM -> PlainMessageHolder(parent, ::SystemMessageHolder)
        TYPE_TEXT -> UserMessageHolder(parent, ::TextMessageHolder)
        TYPE_IMAGE -> UserMessageHolder(parent, ::ImageMessageHolder)
        TYPE_ROOF_CARD -> PlainMessageHolder(parent, ::RoofCardMessageHolder)
        TYPE_SHARE_LINK -> UserMessageHolder(parent, ::ShareLinkMessageHolder)
        TYPE_SHARE_CARD -> UserMessageHolder(parent, ::ShareCardMessageHolder)
        TYPE_STICKER -> UserMessageHolder(parent, ::StickerMessageHolder)
        TYPE_DIVIDER -> PlainMessageHolder(parent, ::NewMessageDividerHolder)
        else -> PlainMessageHolder(parent, ::UnknownMessageHolder)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading starts on bind, so it is requested again each time a loader row is bound.
        if (holder is LoadingMessageHolder) {
            // 加载项显示时，按其位置加载头部或尾部的消息
            when (position) {
                topLoadingPosition -> loader.loadOlder(oldestId)
                bottomLoadingPosition -> loader.loadNewer(latestId)
            }
        } else {
            val index = toMessageIndex(position)
            @Suppress("UNCHECKED_CAST")
            (holder as BaseMessageHolder<ChatMessage>).bind(messages[index], index)
        }
    }

    /**
     * These wrappers shift message indices by the headCount current at call time, so the loader
     * flags must already reflect the new state.
     */
    private fun notifyInsertedAt(index: Int) = notifyItemInserted(toAdapterPosition(index))

    private fun notifyRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(toAdapterPosition(start), count)

    private fun notifyMoved(from: Int, to: Int) = notifyItemMoved(toAdapterPosition(from), toAdapterPosition(to))

    private fun notifyChangedAt(index: Int) = notifyItemChanged(toAdapterPosition(index))

    private fun notifyRemovedAt(index: Int) = notifyItemRemoved(toAdapterPosition(index))

    /**
     * Sets each flag from isSpanTooLong against the following entry, and the last message is
     * checked against null. For example, start 0 and end 3 over 5 messages checks the pairs 0–1,
     * 1–2 and 2–3. An empty list gives an empty range.
     */
    private fun updateTimestamps(start: Int, end: Int) {
        // 动态更新消息的显示时间，需要查看相邻对象
        for (i in start..minOf(messages.lastIndex, end - 1)) {
            val curr = messages[i]
            val next = if (i < messages.lastIndex) messages[i + 1] else null
            curr.shouldShowTimestamp = curr.isSpanTooLong(next)
        }
    }

    private fun updateTimestamp(index: Int) = this.updateTimestamps(index, index + 1)

    /**
     * 更新一个列表
     */
    fun setMessages(data: List<ChatMessage>, hasOlder: Boolean, hasNewer: Boolean) {
        this.messages.replace(data)
        updateTimestamps(0, data.size)
        this.hasOlder = hasOlder
        this.hasNewer = hasNewer
        // The whole list and both loader flags may have changed, hence the full refresh.
        notifyDataSetChanged()
    }

    /**
     * 在末尾追加一批[ChatMessage]
     */
    fun appendMessages(response: ChatMessageListResponse) {
        val data = response.data
        // The old size is both the first new index and, once shifted by headCount, the position
        // the bottom loader held.
        val indexOfHead = messages.size
        messages += data
        updateTimestamps(indexOfHead, messages.size)
        val hadNewer = hasNewer
        // A null loadMoreKey means no newer page remains.
        hasNewer = response.loadMoreKey() != null
        // The loader's removal is notified before the insert because the new rows start at its old
        // position.
        if (hadNewer && !hasNewer) {
            // 没有更新的了，移除底部的loading
            notifyRemovedAt(indexOfHead)
        }
        notifyRangeInserted(indexOfHead, data.size)
    }

    /**
     * 加载历史消息，将[ChatMessage]插入到[RecyclerView.Adapter]
     */
    fun prependMessages(response: ChatMessageListResponse) {
        val data = response.data
        messages.addAll(0, data)
        // 刷新时间显示
        updateTimestamps(0, data.size)
        val hadOlder = hasOlder
        hasOlder = response.loadMoreKey() != null
        // hasOlder is already cleared, so headCount is 0 and notifyRemovedAt(0) targets position
        // 0, where the top loader was.
        if (hadOlder && !hasOlder) {
            // 没有更旧的了，移除顶部的loading
            notifyRemovedAt(0)
            notifyRangeInserted(0, data.size)
        } else {
            notifyRangeInserted(0, data.size)
        }
    }

    /**
     * Puts one message at index 0 and sets only its own timestamp flag, against the message after
     * it.
     */
    fun prependMessage(message: ChatMessage) {
        messages.add(0, message)
        updateTimestamp(0)
        notifyInsertedAt(0)
    }

    /**
     * Replaces the entry equal to message under ChatMessage's equals and redraws it; a message
     * that is not found is inserted at index 0 instead.
     */
    fun updateMessage(message: ChatMessage) {
        val idx = messages.indexOf(message)
        if (idx > -1) {
            messages[idx] = message
            notifyChangedAt(idx)
        } else {
            prependMessage(message)
        }
    }

    fun removeMessage(message: ChatMessage) {
        val idx = messages.indexOf(message)
        if (idx > -1) {
            messages.removeAt(idx)
            notifyRemovedAt(idx)
        }
    }

    /**
     * Moves an existing entry to index 0 with a single move notification.
     */
    fun moveToTop(message: ChatMessage) {
        val idx = messages.indexOf(message)
        if (idx > -1) {
            messages.removeAt(idx)
            messages.add(0, message)
            notifyMoved(idx, 0)
        }
    }

    /**
     * Runs updateAction on every UserChatMessage whose user has the given username, changing it in
     * place, and notifies a change for each match.
     */
    fun updateUserMessages(username: String, updateAction: (UserChatMessage) -> Unit) {
        messages.forEachIndexed { index, chatMessage ->
            if (chatMessage is UserChatMessage && chatMessage.user.username == username) {
                updateAction(chatMessage)
                notifyChangedAt(index)
            }
        }
    }

    /**
     * Called from onBindViewHolder with the oldest or newest real message id, which may be null.
     */
    interface LoadListener {
        fun loadOlder(id: String?)
        fun loadNewer(id: String?)
    }

    companion object {
        /**
         * The loading types are negative so that they never clash with the message types 0 to 8.
         */
        private const val TYPE_LOADING_TOP = -1
        private const val TYPE_LOADING_BOTTOM = -2
        private const val TYPE_UNKNOWN = 0
        private const val TYPE_SYSTEM = 1
        private const val TYPE_TEXT = 2
        private const val TYPE_IMAGE = 3
        private const val TYPE_STICKER = 4
        private const val TYPE_ROOF_CARD = 5
        private const val TYPE_SHARE_LINK = 6
        private const val TYPE_SHARE_CARD = 7
        private const val TYPE_DIVIDER = 8
    }

}
