/*
 * Base holder for a recommended-user card in the horizontal feed, whose item is either a
 * RecommendUserCard wrapping a user or a User itself. bindViews wires the close icon to remove the
 * row and report the dismissal, and forwards root clicks to the item view. onBind adds the follow
 * label, the verified badge and a view event that is logged once per item. A follow that turns on
 * calls clickListener with the item view.
 */
package com.weltatix.jike.business.feed.ui.horizontal.item

import android.annotation.SuppressLint
import android.view.View
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.user.ui.AbsUserViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.recommend.item.RecommendUserCard
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.model.api.FeedApi
import com.weltatix.jike.ui.image.ImageOptions
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setDrawableTop
import io.belvinor.jellow.R

abstract class RecommendUserCardViewHolder(
        view: View, host: ItemList<*>
) : AbsUserViewHolder<TypeNeo>(view, host) {

    @BindView(R.id.layRoot)
    lateinit var layRoot: View

    @BindView(R.id.ivClose)
    lateinit var ivClose: View

    /**
     * Invoked only when the follow state changes to selected; null means nothing happens.
     */
    var clickListener: ((View) -> Unit)? = null

    override fun onFollowChanged(selected: Boolean, item: TypeNeo) {
        if (selected) {
            clickListener?.invoke(itemView)
        }
    }

    override fun configAvatar(option: ImageOptions) {
        option.showDivider = false
    }

    override fun bindViews() {
        super.bindViews()
        // mapNonNull drops clicks that arrive while the holder has no data.
        ivClose.clicks()
                .mapNonNull { data }
                .subscribe {
                    adapterRaw.removeItemAt(rowPosition)
                    FeedApi.dismissUserFeedItem(extractUser(it), data).subscribe()
                    onRecycle()
                }
        layRoot.clicks().subscribe {
            itemView.performClick()

        }
    }

    /**
     * Prefers the user wrapped in a RecommendUserCard; an item that is neither a card with a user
     * nor a User fails the cast with ClassCastException.
     */
    override fun extractUser(item: TypeNeo): User {
        val user = (item as? RecommendUserCard)?.user
        if (user != null) return user
        return item as User
    }

    @SuppressLint("SetTextI18n")
    override fun onBind(oldItem: TypeNeo?, item: TypeNeo, index: Int) {
        super.onBind(oldItem, item, index)

        val u = extractUser(item)
        // The button text is the follow word followed by the user's third-person form.
        btnFollow?.setNotFollowText("关注" + u.thirdPerson())

        // Verified users get the badge above the name with 1dp padding; the else branch clears it
        // so a recycled view does not keep a previous user's badge.
        if (u.isVerified) {
            tvUsername.setDrawableTop(R.drawable.ic_common_verified, padding = context2.dip(1f))
        } else {
            tvUsername.setDrawableTop(null, padding = 0)
        }

        // 避免多次track
        item.getTag("tracked") ?: run {
            // The tag marks the item, so a later bind finds it non-null and skips the event.
            item.setTag("tracked", Unit)
            ServiceHub.statService.trackViewWithMap(item, "horizontal_recommendation_received_individual", mapOf("type" to trackType))
        }
    }

    /**
     * Sliced text is used only for users who are not verified.
     */
    override fun useSliceText(item: TypeNeo): Boolean = !extractUser(item).isVerified

    override fun trackView(item: TypeNeo) {
        ServiceHub.statService.trackClickWithMap(item, "view_user",
                mapOf("type" to trackType,
                        extractUser(item).readStatusTrack))
    }

    /**
     * Default type sent in every tracking map here; subclasses may override it.
     */
    protected open val trackType: String
        get() = "user_recommendation"
}
