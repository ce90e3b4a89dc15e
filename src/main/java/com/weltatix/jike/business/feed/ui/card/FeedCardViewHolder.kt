/*
 * Base holder for feed cards that binds each item to a DebugInfoHolder on the item view; an onBind
 * override that skips super leaves the debug info unbound.
 */
package com.weltatix.jike.business.feed.ui.card

import android.view.View
import com.weltatix.jike.business.core.viewholder.DebugInfoHolder
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.TypeNeo

abstract class FeedCardViewHolder<T : TypeNeo>(itemView: View, host: ItemList<*>) : ExposureViewHolder<T>(itemView, host) {
    private val debugInfoHolder = DebugInfoHolder(itemView)

    override fun onBind(neo: T?, item: T, i: Int) {
        debugInfoHolder.bind(item)
    }
}
