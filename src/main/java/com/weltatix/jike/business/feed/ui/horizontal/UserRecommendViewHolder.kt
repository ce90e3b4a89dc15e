/*
 * Shows a user recommendation card as a horizontal list with a title, an optional subtitle and a
 * trailing "view more" footer. onBind fills the header and loads item.items into hrcRecyclerView.
 * createItemAdapter builds the adapter through HorizontalFeedFactory and maps each User item to a
 * small follow card. Those inner cards send their recycle events to this holder's trackClose and
 * use its type name for tracking. Dismissing the card also posts the first dislike reason to
 * FeedApi.
 */
package com.weltatix.jike.business.feed.ui.horizontal

import android.view.View
import android.widget.TextView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder
import com.weltatix.jike.business.feed.ui.horizontal.feed.HorizontalFeedFactory
import com.weltatix.jike.business.feed.ui.horizontal.item.RecommendUserFollowViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightHelper
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.recommend.UserRecommend
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.model.api.FeedApi
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

/**
 * 用户推荐卡片，底部无卡片间距
 */
open class UserRecommendViewHolder(itemView: View, host: ItemList<*>) : SimpleHorizontalViewHolder<UserRecommend, TypeNeo>(itemView, host) {
    override fun getItemBottomMargin() = 0

    override fun getCustomMargin(position: Int) = 0

    override fun bindViews() {
        super.bindViews()
        // subtitleView stays nullable, so a layout without tv_subtitle only skips the subtitle
        // instead of failing.
        subtitleView = itemView.findViewById(R.id.tv_subtitle)
        hrcRecyclerView.run {
            context2.run {
                // This keeps the top padding and sets 10dp on each side and 7dp at the bottom.
                // Turning clipToPadding off lets cards scroll through the side padding rather than
                // being cut at its edge.
                setPadding(dip(10), paddingTop, dip(10), dip(7))
                clipToPadding = false
            }
        }
    }

    private var subtitleView: TextView? = null

    override fun onBind(data: UserRecommend?, item: UserRecommend, position: Int) {
        super.onBind(data, item, position)
        tvRecommendTitle.text = item.title
        // The predicate is true only for a non-empty subtitle. When takeIfVisible yields null, the
        // text assignment is skipped.
        subtitleView?.takeIfVisible { !item.subtitle.isNullOrEmpty() }?.text = item.subtitle

        hrcRecyclerView.run {
            onDataLoaded(item.items)
            // A reused holder can keep the previous card's scroll offset, so every bind starts the
            // list at its first item.
            scrollToPosition(0)
        }
    }

    override fun getItems() = data.items

    /**
     * The request is sent only when at least one dislike reason exists, and only the first
     * reason's payload is used. The empty subscribe lambdas drop both the result and any error.
     */
    override fun trackDismiss() {
        super.trackDismiss()
        if (data.dislikeReasons.isNotEmpty()) {
            val payload = data.dislikeReasons[0].payload
            FeedApi.dislikeRecommendItem(payload, ServiceHub.stat().getViewName(itemView)).subscribe({}, {})
        }
    }

    override fun getTypeName() = "user_recommendation"

    fun supportsDismiss() = false

    /**
     * This delegates to an open method so subclasses can replace the item-to-view mapping.
     */
    override fun createAdapter() = createItemAdapter()

    /**
     * The factory calls this lambda with each item's class. It returns a layout paired with a
     * holder constructor, or null for classes this card cannot show.
     */
    protected open fun createItemAdapter() = HorizontalFeedFactory().createAdapter {
        when (it) {
            User::class.java -> R.layout.list_item_horizontal_user_card_small to { view: View, host: ItemList<*> ->
                object : RecommendUserFollowViewHolder(view, host) {
                    override fun onRecycle() {
                        // Recycling an inner card reports it as closed through the outer holder,
                        // passing the inner card's data.
                        this@UserRecommendViewHolder.trackClose(data)
                    }

                    // Inner cards borrow the outer type name, so their events are tracked as
                    // "user_recommendation".
                    override val trackType get() = this@UserRecommendViewHolder.getTypeName()
                }.also {
                    // Clicking a card advances the horizontal list through scrollToNextItem.
                    it.clickListener = {
                        scrollToNextItem(it)
                    }
                }
            }
            else -> null
        }
    }.also { adapter -> addFooter(adapter) }


    private fun addFooter(adapter: FeedAdapter) {
        // 列表末尾的查看更多入口
        val footer = ViewUtils.inflate(R.layout.list_item_horizontal_feed_more, hrcRecyclerView)
        // Each tap opens the find-user screen, then records a click on this card's data with a
        // fixed title string and type.
        footer.findViewById<View>(R.id.lay_root).clicks()
                .subscribe {
                    Navigator.openFindUser(itemView.context)
                    ServiceHub.stat().trackClickWithMap(data, "horizontal_recommendation_view_more", mapOf(
                            "title" to ResUtil.getString(R.string.recommend_footer_more_view),
                            "type" to "USER_RECOMMENDATION")
                    )
                }
        (itemView as? NightBackgroundView)?.addNightAction { NightHelper.refreshViewTree(footer) }
        // The footer view is inflated only once. The factory lambda wraps that same view each time
        // the adapter asks for a footer holder.
        adapter.setFooter { CompositeCardViewHolder(footer, adapter) }
    }

    override fun createRecyclerView() = HorizontalFeedFactory().createList(itemView)
}
