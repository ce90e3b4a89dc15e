/*
 * Maps each feed item class to a card binder, so a personal-update feed can show original posts,
 * reposts, topic-subscription and follow updates, recommended posts, banner sections, bulletins
 * and horizontal recommendation rows. The style types passed to the constructor go into the view
 * holders that the binders create, so a subclass can restyle posts and recommendations without
 * registering anything again. Bulletin and HorizontalRecommend each get two binders that share one
 * IndexProvider, which picks the binder for each item. Through AppBarVisibilityCallback the
 * adapter reports that the app bar is hidden.
 */
package com.weltatix.jike.business.feed.ui

import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.bulletin.TipCardLargeViewHolder
import com.weltatix.jike.business.feed.ui.bulletin.TipCardViewHolder
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.business.feed.ui.card.personalupdate.PersonalUpdateReferItem
import com.weltatix.jike.business.feed.ui.card.personalupdate.SubscribeTopicCard
import com.weltatix.jike.business.feed.ui.card.personalupdate.UserFollowCard
import com.weltatix.jike.business.feed.ui.card.post.viewholder.OriginalPostViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.RepostViewHolder
import com.weltatix.jike.business.feed.ui.horizontal.BannerSectionViewHolder
import com.weltatix.jike.business.feed.ui.horizontal.feed.BigFeedHorizontalViewHolder
import com.weltatix.jike.business.feed.ui.horizontal.feed.FeedHorizontalItemHolder
import com.weltatix.jike.business.personalupdate.ui.AppBarVisibilityCallback
import com.weltatix.jike.core.scaffold.multitype.IndexProvider
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.recommend.HorizontalRecommend
import com.weltatix.jike.data.server.meta.recommend.RecommendOriginalPost
import com.weltatix.jike.data.server.meta.recommend.RecommendRepost
import com.weltatix.jike.data.server.meta.recommend.SingleRecommend
import com.weltatix.jike.data.server.meta.type.Bulletin
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.type.banner.BannerSection
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.data.server.meta.type.personalupdate.PersonalUpdate
import com.weltatix.jike.data.server.meta.type.personalupdate.SubscribeTopicPersonalUpdate
import com.weltatix.jike.data.server.meta.type.personalupdate.UserFollowPersonalUpdate
import com.weltatix.jike.global.StyleType
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

/**
 * Content feed
 */
open class PersonalUpdateFeedAdapter(
    private val originalPostStyleType: StyleType = StyleType.PERSONAL_UPDATE_ORIGINAL_POST,
    private val recommendOriginalPostStyleType: StyleType = StyleType.PERSONAL_UPDATE_RECOMMEND_ORIGINAL_POST,
    private val recommendQAStyleType: StyleType = StyleType.PERSONAL_UPDATE_RECOMMEND_QA,
    private val recommendRepostStyleType: StyleType = StyleType.PERSONAL_UPDATE_RECOMMEND_REPOST
) : FeedAdapter(), AppBarVisibilityCallback {

    override fun getHeaderMargin() = 0

    override fun isAppBarVisible() = false

    /**
     * True when at least one item is a Message, a PersonalUpdate, or a SingleRecommend that wraps
     * a Message; false for an empty list. Because && binds tighter than ||, the wrapped-item check
     * applies only to SingleRecommend.
     */
    fun hasMessage(): Boolean {
        return items.any {
            it is Message
                    || it is PersonalUpdate
                    || it is SingleRecommend<*> && it.item is Message
        }
    }

    /**
     * The constructor properties are already set when this block runs, and the binder lambdas read
     * them only later, when they build view holders.
     */
    init {
        register(OriginalPost::class.java,
            BaseCardBinder(R.layout.list_item_original_post) { view, host ->
                OriginalPostViewHolder(view, host, originalPostStyleType)
            })
        register(Repost::class.java,
            BaseCardBinder(R.layout.list_item_repost) { view, host ->
                RepostViewHolder(view, host, StyleType.PERSONAL_UPDATE_REPOST)
            })

        // Both update types share the PersonalUpdateReferItem binder and differ only in the card
        // constructor passed to it.
        register(SubscribeTopicPersonalUpdate::class.java, PersonalUpdateReferItem(::SubscribeTopicCard))
        register(UserFollowPersonalUpdate::class.java, PersonalUpdateReferItem(::UserFollowCard))

        // Recommended posts and reposts reuse the plain post and repost layouts but take the
        // recommend style types.
        register(RecommendOriginalPost::class.java,
            BaseCardBinder(R.layout.list_item_original_post) { view, host ->
                OriginalPostViewHolder(view, host, recommendOriginalPostStyleType)
            })
        register(RecommendRepost::class.java,
            BaseCardBinder(R.layout.list_item_repost) { view, host ->
                RepostViewHolder(view, host, recommendRepostStyleType)
            })

        register(BannerSection::class.java,
            BaseCardBinder(R.layout.layout_horizontal_recommend, ::BannerSectionViewHolder))

        // Each helper registers two binders for one class, and an index chooses between them item
        // by item.
        registerBulletinTypes()
        registerHorizontalRecommendTypes()
    }

    private fun registerHorizontalRecommendTypes() {
        // index 0: small layout, index 1: big layout
        val index = IndexProvider<ClientItem> { _, neo ->
            if ((neo as? HorizontalRecommend)?.isBig == true) {
                // For example, isBig == true gives 1 (big binder); isBig false, null, or an item
                // that is not a HorizontalRecommend gives 0 (small binder).
                1
            } else {
                0
            }
        }

        // The small binder is registered first and the big one second, matching the index comment
        // above.
        registerWithIndex(HorizontalRecommend::class.java,
            BaseCardBinder(R.layout.layout_horizontal_recommend_small) { v, host ->
                object : FeedHorizontalItemHolder(v, host) {
                    override fun getCustomMargin(position: Int): Int {
                        // The small card uses the list divider height as its margin, read in
                        // pixels from the view's context.
                        return v.context.dimensionPixelSize(R.dimen.list_msg_divider_height)
                    }
                }
            }, index)

        registerWithIndex(HorizontalRecommend::class.java,
            BaseCardBinder(R.layout.layout_horizontal_recommend_big, ::BigFeedHorizontalViewHolder), index)
    }

    /**
     * The index is 1 only when viewType equals "TIP_CARD_LARGE" exactly; any other value, a null
     * one, or an item that is not a TypeNeo gives 0.
     */
    private fun registerBulletinTypes() {
        // index 0: normal tip card, index 1: large tip card
        val index = IndexProvider<ClientItem> { _, neo -> if ((neo as? TypeNeo)?.viewType == "TIP_CARD_LARGE") 1 else 0 }

        registerWithIndex(Bulletin::class.java,
            BaseCardBinder(R.layout.layout_tip_card) { view, host ->
                object : TipCardViewHolder(view, host) {
                    // The normal tip card is never treated as first in its group.
                    override fun isFirstInGroup() = false

                    override fun getCustomMargin(position: Int): Int {
                        // 8dp converted to pixels for the current display density.
                        return itemView.context.dip(8f)
                    }
                }
            }, index)

        // The large tip card is registered second, so it pairs with index 1.
        registerWithIndex(Bulletin::class.java,
            BaseCardBinder(R.layout.layout_tip_card_large, ::TipCardLargeViewHolder), index)
    }
}
