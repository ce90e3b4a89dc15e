/*
 * Base holder for feed section cards. It reuses FeedCardViewHolder but reports isAttached as false
 * for every section.
 */
package com.weltatix.jike.business.feed.ui.section

import android.view.View
import com.weltatix.jike.business.feed.ui.card.FeedCardViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.section.Section

abstract class SectionViewHolder<T : Section>(itemView: View, host: ItemList<*>) : FeedCardViewHolder<T>(itemView, host) {

    override val isAttached: Boolean
        get() = false

}
