/*
 * Holds its own mutable list of users for a RecyclerView of members who can be kicked out.
 * setMembers replaces the whole list and redraws every row. removeMember removes the first equal
 * entry and animates only that row.
 */
package com.weltatix.jike.business.chat.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.data.server.meta.user.User
import io.belvinor.android.sdk.collection.replace

class MemberListAdapter(
        private val onKickMember: (User) -> Unit
) : RecyclerView.Adapter<MemberViewHolder>() {

    private val members = mutableListOf<User>()

    /**
     * The kick callback is attached once, when the holder is created, not on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MemberViewHolder(parent).also {
        it.onKickMember = onKickMember
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        holder.bindUser(members[position])
    }

    override fun getItemCount() = members.size

    fun setMembers(users: List<User>) {
        this.members.replace(users)
        notifyDataSetChanged()
    }

    fun removeMember(user: User) {
        // indexOf compares with equals; when the user is absent it returns -1 and nothing changes.
        val i = members.indexOf(user)
        if (i > -1) {
            members.removeAt(i)
            notifyItemRemoved(i)
        }
    }

}
