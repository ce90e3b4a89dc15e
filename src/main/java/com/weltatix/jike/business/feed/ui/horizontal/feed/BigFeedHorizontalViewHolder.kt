/*
 * Big-card variant of the feed horizontal list. It maps user cards and functional cards to big
 * layouts and adds a subtitle under the title. It snaps scrolling with CenterSnapHelper. As in the
 * small card, inner holders report recycling to this holder's trackClose and take their tracking
 * type from its getTypeName. Only user cards get a click listener that moves the list to the next
 * item.
 */
package com.weltatix.jike.business.feed.ui.horizontal.feed

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.ui.horizontal.item.BigRecommendUserCardViewHolder
import com.weltatix.jike.business.feed.ui.horizontal.item.FunctionalCardBaseViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.FunctionalCard
import com.weltatix.jike.data.server.meta.recommend.HorizontalRecommend
import com.weltatix.jike.data.server.meta.recommend.item.RecommendUserCard
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.view.widget.snap.CenterSnapHelper
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class BigFeedHorizontalViewHolder(v: View, host: ItemList<*>) : FeedHorizontalViewHolder(v, host) {

    @BindView(R.id.tv_subtitle)
    lateinit var tvSubtitle: TextView

    override fun bindViews() {
        super.bindViews()
        hrcRecyclerView.apply {
            context2.run {
                // The padding is uneven: 15dp on the left, 7.5dp on the right, and the common list
                // padding dimension at top and bottom.
                setPadding(dip(15f), dimensionPixelSize(R.dimen.jike_list_common_padding), dip(7.5f), dimensionPixelSize(R.dimen.jike_list_common_padding))
            }
        }
    }


    override fun viewBinder(clazz: Class<out TypeNeo>): Pair<Int, (View, ItemList<*>) -> ExposureViewHolder<*>>? {
        return when (clazz) {
            // RecommendUserCard and plain User items share one layout and the same holder class.
            RecommendUserCard::class.java, User::class.java -> R.layout.list_item_horizontal_user_card_big to { v: View, host: ItemList<*> ->
                object : BigRecommendUserCardViewHolder(v, host) {
                    override fun onRecycle() {
                        this@BigFeedHorizontalViewHolder.trackClose(data)
                    }

                    override val trackType get() = this@BigFeedHorizontalViewHolder.getTypeName()
                }.apply {
                    // Clicking a user card advances this holder's list.
                    clickListener = { this@BigFeedHorizontalViewHolder.scrollToNextItem(it) }
                }
            }
            // Functional cards get no click listener here, so tapping one does not scroll the
            // list.
            FunctionalCard::class.java -> R.layout.list_item_horizontal_functional_card_big to { v: View, host: ItemList<*> ->
                object : FunctionalCardBaseViewHolder(v, host) {
                    override fun onRecycle() {
                        this@BigFeedHorizontalViewHolder.trackClose(data)
                    }

                    override val trackType get() = this@BigFeedHorizontalViewHolder.getTypeName()
                }
            }
            else -> null
        }
    }

    override fun onBind(data: HorizontalRecommend?, item: HorizontalRecommend, position: Int) {
        super.onBind(data, item, position)
        // This runs after super.onBind, which has already set the title and loaded the list.
        tvSubtitle.text = item.subtitle
    }

    /**
     * This supplies CenterSnapHelper as the snap helper for this holder's list.
     */
    override fun createSnapHelper() = CenterSnapHelper()
}
