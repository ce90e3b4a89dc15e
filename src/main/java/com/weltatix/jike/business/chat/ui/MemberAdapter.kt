/*
 * Binds each user in members to an avatar holder and gives the padding only to the item at
 * ownerIndex. For example, with ownerIndex 2, position 2 gets the padding and every other item
 * gets 0; an index outside the list pads none.
 */
package com.weltatix.jike.business.chat.ui

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.weltatix.jike.data.server.meta.user.User

class MemberAdapter(
        private val members: List<User>,
        private val padding: Int,
        private val ownerIndex: Int)
    : RecyclerView.Adapter<GroupChatCoverAvatarHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupChatCoverAvatarHolder {
        return GroupChatCoverAvatarHolder(parent)
    }

    override fun onBindViewHolder(holder: GroupChatCoverAvatarHolder, position: Int) {
        holder.bindMember(members[position], if (position == ownerIndex) padding else 0)
    }

    override fun getItemCount() = members.size
}
