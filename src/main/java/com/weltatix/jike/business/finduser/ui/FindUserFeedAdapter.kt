/*
 * Adapter for found users and section titles that removes a user from its list when another
 * component reports that user through the event bus. The bus subscription lasts only while the
 * adapter is attached to a RecyclerView.
 */
package com.weltatix.jike.business.finduser.ui

import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.business.finduser.domain.FindUserTitleItem
import com.weltatix.jike.business.finduser.event.FindUserEvent
import com.weltatix.jike.data.server.meta.finduser.FindUser
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

class FindUserFeedAdapter : FeedAdapter() {
    init {
        register(FindUser::class.java, BaseCardBinder(R.layout.list_item_find_user, { v, l -> FindUserViewHolder(v, l) }))
        register(FindUserTitleItem::class.java, BaseCardBinder(R.layout.layout_find_user_title, { v, l -> FindUserTitleViewHolder(v, l) }))
    }

    override fun getHeaderMargin(): Int = 0

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Tying registration to attachment means events reach only an adapter that is on screen.
        EventBusHelper.register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Without this unregister, the bus would keep the detached adapter as a subscriber and go
        // on delivering events to it.
        EventBusHelper.unregister(this)
    }

    @Subscribe
    fun onEvent(event: FindUserEvent) {
        // Events carry their sender, so an adapter ignores the events it posted itself.
        if (event.sender === this) {
            return
        }

        // A user reported from elsewhere is dropped from this list.
        removeItem(event.findUser)
    }
}
