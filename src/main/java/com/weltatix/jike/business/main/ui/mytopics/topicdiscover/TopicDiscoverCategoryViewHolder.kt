/*
 * Shows one topic category as a row with its name. The row is white while the category is marked
 * clicked and gray otherwise, so the selected category stands out from the rest of the list.
 */
package com.weltatix.jike.business.main.ui.mytopics.topicdiscover

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.topic.TopicCategory
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

open class TopicDiscoverCategoryViewHolder(itemView: View, host: ItemList<TopicCategory>) : ExposureViewHolder<TopicCategory>(itemView, host) {

    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView

    override fun onBind(data: TopicCategory?, item: TopicCategory, index: Int) {
        tvTitle.text = item.name
        // The color is chosen again on every bind, so flipping clicked and then notifying the
        // adapter is enough to repaint each row.
        itemView.setBackgroundColor(itemView.context.color(if (item.clicked) {
            R.color.jike_background_white
        } else {
            R.color.jike_background_gray
        }))
    }
}
