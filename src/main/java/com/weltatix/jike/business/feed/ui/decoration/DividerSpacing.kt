/*
 * Card binder that sizes the divider to list_msg_divider_height when the holder's hasPreviousMatch
 * finds a small HorizontalRecommend. Otherwise it keeps the base value of -1, which leaves the
 * height unspecified.
 */
package com.weltatix.jike.business.feed.ui.decoration

import android.view.View
import com.weltatix.jike.business.core.viewholder.RgViewHolder
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.recommend.HorizontalRecommend
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.jellow.R

/**
 * 相邻条目为小尺寸横版推荐时，使用列表分割线高度
 */
open class DividerSpacing(layoutRes: Int, getInnerViewHolder: (View, ItemList<*>) -> RgViewHolder<*>) :
    BaseCardBinder(layoutRes, getInnerViewHolder) {

    override fun getDividerHeight(vh: CompositeCardViewHolder, position: Int): Int {
        return when {
            // Only reached when shouldHideDivider is false and the holder's own margin is
            // negative.
            vh.hasPreviousMatch(position) { (it as? HorizontalRecommend)?.isSmall == true } -> vh.itemView.context.dimensionPixelSize(R.dimen.list_msg_divider_height)
            else -> super.getDividerHeight(vh, position)
        }
    }
}
