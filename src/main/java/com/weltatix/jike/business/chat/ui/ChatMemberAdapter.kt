/*
 * Lists a conversation's members as GroupMemberViewHolder rows. With allMembers false it turns off
 * loading and load-more and reports a page size of 0.
 */
package com.weltatix.jike.business.chat.ui

import android.view.ViewGroup
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.ui.adapter.BaseListAdapter
import io.belvinor.jellow.R

class ChatMemberAdapter(private val conversation: Conversation, private val allMembers: Boolean)
    : BaseListAdapter<GroupMemberViewHolder, User>(GroupMemberViewHolder::class.java) {

    /**
     * Each holder gets the conversation, so it can act on that group.
     */
    override fun createItemHolder(parent: ViewGroup) =
            GroupMemberViewHolder(ViewUtils.inflate(R.layout.chat_list_item_group_member, parent), this)
                    .apply { conversation = this@ChatMemberAdapter.conversation }

    override fun isLoadMoreEnabled() = allMembers

    override fun isLoadingEnabled() = allMembers

    /**
     * A zero page size goes with paging being switched off when allMembers is false.
     */
    override fun getPageSize() = if (allMembers) super.getPageSize() else 0

}
