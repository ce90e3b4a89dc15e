/*
 * Shows related topics as a horizontal strip under a fixed heading. Each Topic is bound through a
 * SimilarTopicViewHolder, and spacing and snapping are added on top of the base holder's setup.
 */
package com.weltatix.jike.business.main.ui.topicdetail.adapter

import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.view.widget.SpaceItemDecoration
import com.weltatix.jike.view.widget.snap.StartSnapHelper
import io.belvinor.android.sdk.attr.dip

/**
 * topic 相关推荐 holder
 */
class TopicSectionAdapter(itemView: View, host: ItemList<*>) : HorizontalRecommendHolder<Topic, SimilarTopicViewHolder>(itemView, host) {

    override fun bindItem(vh: SimilarTopicViewHolder, item: Topic, position: Int) {
        vh.bind(item)
    }

    override fun title() = "相关圈子"

    override fun createViewHolder(parent: ViewGroup): SimilarTopicViewHolder = SimilarTopicViewHolder(parent)

    override fun bindViews() {
        super.bindViews()
        recyclerView.run {
            addItemDecoration(SpaceItemDecoration(left = context.dip(5), right = context.dip(5)))
            val padding = context.dip(10)
            // Top and bottom padding are reset to 0 while the sides get dip(10); because the base
            // turns clipToPadding off, cards scroll into the side padding.
            setPadding(padding, 0, padding, 0)
            StartSnapHelper().attachToRecyclerView(recyclerView)
        }
    }

}
