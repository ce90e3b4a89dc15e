/*
 * Binds a feed card that holds up to two entrance images. Each image is loaded with rounded
 * corners and opens its own URL when tapped. The first list item goes to the nearby-post image and
 * the second to the popular-post image, and a missing item hides its image instead.
 */
package com.weltatix.jike.business.feed.ui.card.post.viewholder

import android.view.View
import android.widget.ImageView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.recommend.FeedEntrances
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class FeedEntrancesViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<FeedEntrances>(itemView, host) {

    @BindView(R.id.ivNearbyPost)
    lateinit var ivNearbyPost: ImageView

    @BindView(R.id.ivPopularPost)
    lateinit var ivPopularPost: ImageView

    override fun onBind(item: FeedEntrances?, newItem: FeedEntrances, position: Int) {
        val cards = newItem.items

        ivNearbyPost.bindEntrance(cards, 0)
        ivPopularPost.bindEntrance(cards, 1)
    }

    private fun ImageView.bindEntrance(list: List<FeedEntrances.FeedEntranceItem>, index: Int) {
        // An index past the end yields null, so a list with one item or none hides the remaining
        // slots with GONE.
        list.getOrNull(index)?.let { entrance ->
            visibility = View.VISIBLE

            with(RgGlideRequests.with(this)) {
                load(entrance.picUrl)
                        .placeholder(R.color.image_placeholder)
                        .transform(RoundedCornerTransform(this@FeedEntrancesViewHolder.context2, this@FeedEntrancesViewHolder.context2.dip(8F).toFloat()))
                        .into(this@bindEntrance)
            }
            clicks().subscribe {
                Navigator.openUrl(this@FeedEntrancesViewHolder.context2, entrance.url)
            }
        } ?: run {
            visibility = View.GONE
        }
    }

    /**
     * Zero replaces the base card margin for this row.
     */
    override fun getCustomMargin(position: Int): Int = 0
}
