/*
 * Binds a single pinned banner. bindViews sets up the tag's yellow rounded fill and the click
 * handler once. onBind fills the tag and title for each item and reports an exposure event every
 * time it runs.
 */
package com.weltatix.jike.business.main.ui.topicdetail.adapter

import android.view.View
import android.widget.TextView
import com.jakewharton.rxbinding2.view.clicks
import io.belvinor.jellow.R
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.topic.PinnedArea
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.takeIfVisible

class PinnedAreaHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<PinnedArea>(itemView, host) {
    override fun bindViews() {
        super.bindViews()
        ViewDecorator.newCornerFill(io.belvinor.jellow.R.color.jike_yellow)
                .setRadius(4f)
                .bind(itemView.findViewById<TextView>(R.id.tvTag))
        itemView.clicks()
                .subscribe {
                    // The click reads the currently bound data instead of capturing an item, so
                    // one subscription serves every later bind; before the first bind, a tap does
                    // nothing.
                    data?.let {
                        ServiceHub.statService.trackClick(it, "topic_detail_top_banner")
                        Navigator.openUrlAsync(itemView.context, it.linkUrl)
                    }
                }
    }

    override fun onBind(area: PinnedArea?, newItem: PinnedArea, position: Int) {
        ServiceHub.statService.track(newItem, "topic_detail_top_banner")
        // The tag text is written only when the tag is not empty, using the same check that
        // decides the tag view.
        itemView.findViewById<TextView>(R.id.tvTag).takeIfVisible { !newItem.tag.isEmpty() }
                ?.run { text = newItem.tag }
        itemView.findViewById<TextView>(R.id.tvTitle).text = newItem.title
    }

    /**
     * The same margin of dip(0.5) is returned for every position.
     */
    override fun getCustomMargin(position: Int) = itemView.context.dip(0.5f)
}
