/*
 * Adapter for group chat member rows, which can put an "@all" entry above the members and creates
 * every placeholder row as a GroupChatUserMentionViewHolder, so a tap returns the user.
 */
package com.weltatix.jike.business.search.ui.startpage.mention

import android.view.ViewGroup
import com.weltatix.jike.business.user.ui.UserListAdapter
import com.weltatix.jike.business.user.ui.UserViewHolder
import com.weltatix.jike.core.util.ViewUtils
import io.belvinor.jellow.R

class GroupChatUserAdapter @JvmOverloads constructor(private val includeAll: Boolean = true) : UserListAdapter(R.layout.chat_list_item_group_chat_search_user) {
    // Adds the "@all" entry above the member list
    fun addAllMembersHeader(parent: ViewGroup) {
        setHeader {
            GroupChatUserMentionViewHolder(ViewUtils.inflate(R.layout.chat_list_item_group_chat_search_user, parent),this).apply {
                setupAllMembersItem()
            }
        }
    }

    /**
     * Loading is enabled only while includeAll is true, which is the default for the no-argument
     * constructor.
     */
    override fun isLoadingEnabled(): Boolean {
        return includeAll
    }

    override fun createPlaceholderHolder(parent: ViewGroup): UserViewHolder {
        return GroupChatUserMentionViewHolder(ViewUtils.inflate(itemLayout,parent),this)
    }


}
