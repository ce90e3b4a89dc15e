/*
 * Fills one section header row of the topic headline list, the holder registered for SectionHeader
 * items. Each bind sets the title, shows or hides the subtitle, and gives the row no margin.
 */
package com.weltatix.jike.business.main.topicdiscover.headline

import android.view.View
import android.widget.TextView
import com.weltatix.jike.AppResources.ViewIds
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.section.SectionHeader
import io.belvinor.android.sdk.core.view.takeIfVisible

/**
 * Header row for a section. The subtitle is hidden when null or empty.
 */
class TopicHeadlineSectionHeaderViewHolder(view: View, host: ItemList<*>) : ExposureViewHolder<SectionHeader>(view, host) {
    override fun onBind(oldItem: SectionHeader?, newItem: SectionHeader, position: Int) {
        // TextView treats a null title as empty text, so the row still lays out without one.
        itemView.findViewById<TextView>(ViewIds.tvTitle).text = newItem.title
        itemView.findViewById<TextView>(ViewIds.tvSubtitle).takeIfVisible { !newItem.subtitle.isNullOrEmpty() }?.let {
            it.text = newItem.subtitle
        }
    }

    /**
     * Returns 0 so the header is drawn without the margin given to other exposure rows.
     */
    override fun getCustomMargin(position: Int): Int {
        return 0
    }
}
