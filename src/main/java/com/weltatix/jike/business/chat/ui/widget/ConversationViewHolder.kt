/*
 * Binds one Conversation to a list row and turns taps into navigation or events. bindViews
 * installs the click handlers once, and they read the holder's current data at tap time, so a
 * recycled row acts on whatever it now shows. onBind fills the views on every bind: the avatar
 * through the static bindAvatar, which other holders can call, plus the name, description, time,
 * unread state, mute icon, debug line and divider. The lateinit views must be assigned before
 * onBind runs, or reading them throws.
 */
package com.weltatix.jike.business.chat.ui.widget

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.weltatix.jike.business.chat.message.ChatDebugHelper
import com.weltatix.jike.business.chat.message.ChatNavigator
import com.weltatix.jike.business.chat.message.ConversationLongClickEvent
import com.weltatix.jike.business.chat.message.formatTimestamp
import com.weltatix.jike.business.chat.message.hasUnread
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.widget.view.CircleTextView
import com.weltatix.jike.widget.view.badge.BadgeImageView
import io.belvinor.jellow.R

/**
 * A row of the conversation list: avatar, name, last message, time and unread state. A tap opens
 * the chat (or the poke list for the poke entry), a long press asks to delete the conversation.
 */
open class ConversationViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<Conversation>(itemView, host) {

    constructor(parent: ViewGroup, host: ItemList<*>) : this(ViewUtils.inflate(R.layout.chat_list_item_conversation, parent), host)

    lateinit var divider: View
    lateinit var ivAvatar: BadgeImageView
    lateinit var groupAvatar: GroupChatAvatarView
    lateinit var tvName: TextView
    lateinit var tvDatetime: TextView
    lateinit var tvDescription: TextView
    lateinit var tvUnreadCount: ChatUnreadView
    lateinit var tvUnreadDot: CircleTextView
    lateinit var ivNoDisturb: ImageView
    lateinit var tvDebugInfo: TextView

    override fun bindViews() {
        super.bindViews()
        itemView.setOnClickListener {
            // A row with no data yet ignores the tap.
            val conversation = data ?: return@setOnClickListener
            if (conversation.type == Conversation.TYPE_POKES_ENTRY) {
                Navigator.openPokeList(itemView.context)
            } else {
                ChatNavigator.openChat(itemView.context, conversation)
            }
        }
        itemView.setOnLongClickListener {
            val conversation = data ?: return@setOnLongClickListener false
            // Returning false leaves the long press unhandled for the poke entry and for a row
            // without data. For other rows the event is posted for any subscriber and the press is
            // consumed.
            if (conversation.type == Conversation.TYPE_POKES_ENTRY) return@setOnLongClickListener false
            EventBusHelper.post(ConversationLongClickEvent(conversation))
            true
        }
    }

    override fun onBind(oldItem: Conversation?, item: Conversation, position: Int) {
        bindAvatar(item, ivAvatar, groupAvatar)
        tvName.text = item.name
        tvDescription.text = item.description
        tvDatetime.text = item.formatTimestamp()
        // A muted conversation shows a dot instead of the count.
        if (item.silent) {
            // Passing 0 hides the count badge; the dot then follows hasUnread rather than the
            // number.
            tvUnreadCount.setUnreadCount(0)
            tvUnreadDot.visibility = if (item.hasUnread()) View.VISIBLE else View.GONE
        } else {
            // Unmuted rows show the count, capped at 99+ by ChatUnreadView, and never the dot.
            tvUnreadCount.setUnreadCount(item.unreadCount)
            tvUnreadDot.visibility = View.GONE
        }
        ivNoDisturb.visibility = if (item.silent) View.VISIBLE else View.GONE
        // Shown only while ChatDebugHelper reports debug chat info as enabled, and hidden
        // otherwise so a recycled row drops it.
        if (ChatDebugHelper.isDebugChatInfoEnabled()) {
            tvDebugInfo.visibility = View.VISIBLE
            tvDebugInfo.text = ChatDebugHelper.describeConversation(item)
        } else {
            tvDebugInfo.visibility = View.GONE
        }
        // The last row has no divider: with 5 items, position 4 is at least 5 - 1 and hides it,
        // while positions 0 to 3 show it.
        divider.visibility = if (position >= adapter.items.size - 1) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * Group chats show the group avatar, other conversations the other user's avatar.
         */
        @JvmStatic
        fun bindAvatar(item: Conversation, ivAvatar: BadgeImageView, groupAvatar: GroupChatAvatarView) {
            // Exactly one of the two avatar views is visible after this call, which matters
            // because rows are recycled between group and private chats.
            if (item.type == Conversation.TYPE_GROUP_CHAT) {
                ivAvatar.visibility = View.GONE
                groupAvatar.visibility = View.VISIBLE
                groupAvatar.setConversation(item)
            } else {
                ivAvatar.visibility = View.VISIBLE
                groupAvatar.visibility = View.GONE
                val user = item.user
                // A conversation without a user shows the placeholder drawable instead of a loaded
                // avatar.
                if (user != null) {
                    AvatarLoader.loadAvatar(user, ivAvatar)
                } else {
                    ivAvatar.setImageResource(R.drawable.placeholder_avatar)
                }
            }
        }
    }
}
