/*
 * Shows hashtags as a horizontal card strip. The base holder owns the list, scrolling and
 * tracking, while this subclass supplies the heading, one HashTagViewHolder per card and the
 * binding of each card.
 */
package com.weltatix.jike.business.main.ui.topicdetail.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearSnapHelper
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.hashtag.HashTag
import io.belvinor.android.sdk.attr.dip

/**
 * Desc: HashTag 列表分节
 */
class HashTagSectionAdapter(itemView: View, host: ItemList<*>) : HorizontalRecommendHolder<HashTag, HashTagViewHolder>(itemView, host) {
    override fun bindItem(vh: HashTagViewHolder, item: HashTag, position: Int) {
        vh.bindItem(item)
    }

    override fun title() = "热门话题"

    override fun createViewHolder(parent: ViewGroup): HashTagViewHolder {
        return HashTagViewHolder(parent)
    }

    /**
     * Must call super first, because recyclerView is only created there. Padding on both ends,
     * with clipToPadding turned off in the base, lets cards scroll under the edges.
     */
    override fun bindViews() {
        super.bindViews()
        recyclerView.run {
            val startPadding = context.dip(15f)
            val endPadding = context.dip(15)
            setPadding(startPadding, paddingTop, endPadding, paddingBottom)
        }
        // After a fling, the nearest item snaps into place.
        LinearSnapHelper().attachToRecyclerView(recyclerView)
    }
}
