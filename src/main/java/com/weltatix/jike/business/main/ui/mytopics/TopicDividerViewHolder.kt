package com.weltatix.jike.business.main.ui.mytopics

import android.view.View
import com.weltatix.jike.core.scaffold.adapter.ItemList
import io.belvinor.android.sdk.ktx.res.dimenToPx
import io.belvinor.jellow.R

class TopicDividerViewHolder(view: View, host: ItemList<*>) : MyTopicBaseViewHolder(view, host) {

    override fun getCustomMargin(position: Int): Int =
            itemView.context.dimenToPx(R.dimen.list_msg_divider_height)

}
