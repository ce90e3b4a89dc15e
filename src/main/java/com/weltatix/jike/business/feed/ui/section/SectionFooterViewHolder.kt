/*
 * Abstract base for section footer rows. It shows the footer content as the title, opens the
 * footer URL on click, and shrinks the row to zero size when the footer's view type is EMPTY.
 * Inside a CompositeCardViewHolder the size change goes to the parent card's item view instead of
 * this holder's own view. An empty footer therefore collapses the whole card. Subclasses inherit a
 * margin rule that adds a divider-height gap only for popular updates sections.
 */
package com.weltatix.jike.business.feed.ui.section

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.section.Section
import com.weltatix.jike.data.server.meta.section.SectionFooter
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.mapNonNull
import io.belvinor.jellow.R

abstract class SectionFooterViewHolder(itemView: View, host: ItemList<*>) : SectionViewHolder<SectionFooter>(itemView, host) {

    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView

    override fun bindViews() {
        super.bindViews()
        itemView.clicks().mapNonNull { data }.subscribe {
            Navigator.openUrl(itemView.context, it.url)
        }
    }

    override fun onBind(data: SectionFooter?, item: SectionFooter, position: Int) {
        super.onBind(data, item, position)
        val view = if (parent is CompositeCardViewHolder) {
            (parent as CompositeCardViewHolder).itemView
        } else {
            itemView
        }
        val layoutParams = view.layoutParams
        // Any type other than EMPTY, null included, gets wrap-content height and full width. The
        // reset is needed because the same view may still hold the zero size from an earlier EMPTY
        // bind.
        if (!TextUtils.equals(item.sectionViewType, "EMPTY")) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            layoutParams.height = 0
            layoutParams.width = 0
        }
        // Assigning the params back makes the view lay out again with the new size.
        view.layoutParams = layoutParams
        tvTitle.text = item.content
    }

    override fun getCustomMargin(position: Int): Int = if (Section.isPopularUpdatesSection(data.sectionName)) ResUtil.getDimensionPixelSize(R.dimen.list_msg_divider_height) else 0

    /**
     * Footers never report being first in a group, whatever their position.
     */
    override fun isFirstInGroup(): Boolean = false
}
