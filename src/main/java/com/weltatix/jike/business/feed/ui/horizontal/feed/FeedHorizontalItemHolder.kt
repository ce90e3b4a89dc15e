/*
 * Sets up a horizontal strip of small cards inside a feed item. It pads the inner RecyclerView,
 * and for each card data class it supplies a layout paired with a factory that builds the view
 * holder. User and recommended-user cards share one layout and holder type, functional cards get
 * another, and any other class yields null. Every holder built here reports the enclosing holder's
 * type name as its track type and reports a close when it is recycled.
 */
package com.weltatix.jike.business.feed.ui.horizontal.feed

import android.view.View
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.ui.horizontal.item.FunctionalCardViewHolder
import com.weltatix.jike.business.feed.ui.horizontal.item.RecommendUserFollowViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.FunctionalCard
import com.weltatix.jike.data.server.meta.recommend.item.RecommendUserCard
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.user.User
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

open class FeedHorizontalItemHolder(v: View, host: ItemList<*>) : FeedHorizontalViewHolder(v, host) {
    override fun bindViews() {
        super.bindViews()
        val context = hrcRecyclerView.context
        // Left, top and bottom use the shared list padding, while the right side is a fixed 10dp.
        hrcRecyclerView.setPadding(context.dimensionPixelSize(R.dimen.jike_list_common_padding), context.dimensionPixelSize(R.dimen.jike_list_common_padding), context.dip(10f), context.dimensionPixelSize(R.dimen.jike_list_common_padding))
    }

    /**
     * The result pairs a layout id with a factory that takes the item view and its host list. Null
     * tells the caller that no binding exists for that class.
     */
    override fun viewBinder(clazz: Class<out TypeNeo>): Pair<Int, (View, ItemList<*>) -> ExposureViewHolder<*>>? =
            when (clazz) {
                RecommendUserCard::class.java, User::class.java -> {
                    R.layout.list_item_horizontal_user_card_small to { v, host ->
                        object : RecommendUserFollowViewHolder(v, host) {
                            // A card that leaves the screen is reported as closed, so items
                            // scrolled past still count as seen.
                            override fun onRecycle() {
                                trackClose(data)
                            }

                            // Tracking uses the enclosing holder's type name, so events from the
                            // inner cards carry the horizontal item's type instead of the card's
                            // own.
                            override val trackType get() = this@FeedHorizontalItemHolder.getTypeName()
                        }.apply {
                            // A click on a user card hands the listener's argument to
                            // scrollToNextItem, so the strip moves on to the next card.
                            clickListener = {
                                scrollToNextItem(it)
                            }
                        }
                    }
                }
                // Functional cards get the same close tracking and track type, but no click
                // listener.
                FunctionalCard::class.java -> {
                    R.layout.list_item_horizontal_functional_card_small to { v, host ->
                        object : FunctionalCardViewHolder(v, host) {
                            override fun onRecycle() {
                                trackClose(data)
                            }

                            override val trackType get() = this@FeedHorizontalItemHolder.getTypeName()
                        }
                    }
                }
                else -> null
            }
}
