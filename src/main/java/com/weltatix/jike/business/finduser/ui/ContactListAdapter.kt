/*
 * Feed adapter for the contacts screen that binds three item types (found users, invitable
 * contacts and section titles), each to its own layout and view holder. When there are no items it
 * shows a placeholder with the empty-contacts message.
 */
package com.weltatix.jike.business.finduser.ui

import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.business.finduser.domain.FindUserTitleItem
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.finduser.FindUser
import com.weltatix.jike.data.server.meta.finduser.InviteContact
import com.weltatix.jike.helper.PlaceholderViews
import io.belvinor.jellow.R

class ContactListAdapter : FeedAdapter() {
    init {
        // Each item class gets a card binder made of a layout and a factory that builds the holder
        // from the inflated view and its host.
        register(FindUser::class.java, BaseCardBinder(R.layout.list_item_find_user, { v, l -> FindUserItemViewHolder(v, l) }))
        register(InviteContact::class.java, BaseCardBinder(R.layout.list_item_invite_contact, { v, l -> InviteContactViewHolder(v, l) }))
        register(FindUserTitleItem::class.java, BaseCardBinder(R.layout.layout_find_user_title, { v, l -> FindUserTitleViewHolder(v, l) }))
    }

    override fun getEmptyView(container: ViewGroup): View? {
        return PlaceholderViews.createEmptyView(container, ResUtil.getString(R.string.empty_contact))
    }

    /**
     * Zero removes the top margin above the first item.
     */
    override fun getHeaderMargin(): Int = 0
}
