/*
 * Binds one group-chat member into a list row: the member's avatar loads into the row's image
 * view, and a count badge over it appears only when the caller passes a positive count.
 */
package com.weltatix.jike.business.chat.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.widget.view.ViewDecorator

import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.chat_list_item_group_chat_cover_member_avatar.view.*

class GroupChatCoverAvatarHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        ViewUtils.inflate(R.layout.chat_list_item_group_chat_cover_member_avatar, parent)) {


    init {
        // The badge background is set once when the holder is created, so rebinding a recycled
        // holder does not set it again.
        ViewDecorator.bindColorBackground(itemView.tvCount, R.color.black_ar70)
    }

    @SuppressLint("SetTextI18n")
    fun bindMember(member: User, around: Int) {
        itemView.run {
            val option = ImageOptions.builder().setColumnCount(0).build()
            AvatarLoader.loadAvatar(member, ivMemberAvatar, option)

            // The count badge is capped at 99 and always shown with a trailing "+"
            if (around > 0) {
                tvCount.visibility = View.VISIBLE
                // For example, 5 gives "5+" and 150 gives "99+".
                tvCount.text = around.coerceAtMost(99).toString() + "+"
            } else {
                // Recycled holders may still show a badge from an earlier bind, so it must be
                // hidden here.
                tvCount.visibility = View.GONE
            }

        }
    }

}
