/*
 * Binds a conversation row with an avatar, the name followed by the member count, and a divider
 * that is hidden on the last row.
 */
package com.weltatix.jike.business.chat.ui.widget

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.widget.view.badge.BadgeImageView
import io.belvinor.jellow.R

open class SimpleConversationViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<Conversation>(itemView, host) {

    @BindView(R.id.iv_avatar) lateinit var ivAvatar: BadgeImageView
    @BindView(R.id.group_avatar) lateinit var groupAvatar: GroupChatAvatarView
    @BindView(R.id.tv_name) lateinit var tvName: TextView
    @BindView(R.id.divider) lateinit var divider: View

    @SuppressLint("SetTextI18n")
    override fun onBind(data: Conversation?, item: Conversation, position: Int) {
        ConversationViewHolder.bindAvatar(item, ivAvatar, groupAvatar)
        // Puts the member count in full-width parentheses after the name, so a conversation with 5
        // members renders as name（5人）.
        tvName.text = "${item.name}（${item.membersCount}人）"
        // With 3 items only position 2 hides the divider, and an empty adapter makes every
        // position hide it.
        divider.visibility = if (position >= adapter.items.size - 1) View.GONE else View.VISIBLE
    }
}
