/*
 * Shows a search section footer whose icon depends on the footer's section view type. It always
 * counts as first in its group, and it gets a custom margin only when a Message comes before it.
 */
package com.weltatix.jike.business.feed.ui.section

import android.view.View
import android.widget.ImageView
import butterknife.BindView
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.section.SectionFooter
import com.weltatix.jike.data.server.meta.type.message.Message
import io.belvinor.jellow.R

class SectionSearchFooterViewHolder(itemView: View, host: ItemList<*>) : SectionFooterViewHolder(itemView, host) {

    @BindView(R.id.iv_icon)
    lateinit var ivIcon: ImageView

    override fun isFirstInGroup(): Boolean {
        return true
    }

    override fun getCustomMargin(position: Int): Int {
        // The margin is the message divider height when hasPreviousMatch finds a Message before
        // this position, and zero otherwise.
        return if (hasPreviousMatch(position) { it is Message }) {
            ResUtil.getDimensionPixelSize(R.dimen.list_msg_divider_height)
        } else 0
    }

    override fun onBind(footer: SectionFooter?, item: SectionFooter, position: Int) {
        super.onBind(footer, item, position)
        // Only the exact type LESS_SEARCH_RESULTS gets the feedback icon. Any other value gets the
        // more-results icon.
        val resId = if ("LESS_SEARCH_RESULTS" == item.sectionViewType) {
            R.drawable.ic_search_feedback
        } else {
            R.drawable.ic_search_more_search_result
        }
        ivIcon.setImageResource(resId)
    }
}
