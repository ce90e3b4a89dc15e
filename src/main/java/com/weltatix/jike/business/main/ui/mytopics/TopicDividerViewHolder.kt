/*
 * A divider row whose margin is the list divider height from resources, the same for every
 * position.
 */
package com.weltatix.jike.business.main.ui.mytopics

import android.view.View
import com.weltatix.jike.core.scaffold.adapter.ItemList
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.jellow.R

class TopicDividerViewHolder(view: View, host: ItemList<*>) : MyTopicBaseViewHolder(view, host) {

    override fun getCustomMargin(position: Int): Int =
            itemView.context.dimensionPixelSize(R.dimen.list_msg_divider_height)

}
