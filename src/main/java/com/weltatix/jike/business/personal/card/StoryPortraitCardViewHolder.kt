/*
 * Shows a story card on a profile, with a rounded background from the story picture, an unread
 * count badge and a Lottie border animation. A tap opens the user's profile and hides the border.
 * The entity's showAnim flag is cleared as soon as the animation is scheduled, so rebinding the
 * same entity does not replay it.
 */
package com.weltatix.jike.business.personal.card

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.airbnb.lottie.LottieAnimationView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.personal.StoryPortraitCard
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setRoundCorner
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class StoryPortraitCardViewHolder(itemView: View, host: ItemList<*>) : BaseStoryCardViewHolder(itemView, host) {
    @BindView(R.id.iv_background)
    lateinit var ivBackground: ImageView
    @BindView(R.id.tv_unread_count)
    lateinit var tvUnreadCount: TextView
    @BindView(R.id.border_view)
    lateinit var borderView: LottieAnimationView

    override fun bindViews() {
        super.bindViews()
        ivBackground.setRoundCorner(context2.dip(6f).toFloat())
        // The largest possible radius, so the badge's fill is as round as its size allows.
        ViewDecorator.newCornerFill(R.color.jike_yellow)
                .setRadius(Float.MAX_VALUE)
                .applyTo(tvUnreadCount)
        itemView.clicks()
                .mapNonNull { data }
                .subscribe {
                    // The username is passed as the screenName argument. The border is hidden only
                    // when a username exists, while the tap is tracked either way.
                    data.user?.username?.let {
                        Navigator.openProfile(itemView.context, screenName = it)
                        borderView.visibility = View.GONE
                    }
                    trackProfileCard()
                }
    }

    @SuppressLint("SetTextI18n")
    override fun onBind(oldItem: StoryPortraitCard?, entity: StoryPortraitCard, position: Int) {
        super.onBind(oldItem, entity, position)
        // With no story no load is started, so the background view is left as it was.
        entity.story?.let {
            RgGlideRequests.with(ivBackground).load(it.picture?.preferThumbnailUrl())
                    .placeholder(R.drawable.round_rect_radius_4_img_placeholder)
                    .intoImageView(ivBackground)
        }

        // The badge text is set only when takeIfVisible returns the view for non-empty content.
        tvUnreadCount.takeIfVisible {
            entity.content.isNotEmpty()
        }?.text = entity.content
        // The border animation plays once, then the card stops asking for it
        borderView.takeIfVisible {
            entity.showAnim
        }?.let { view ->
            view.post {
                if (view.isAnimating) {
                    view.cancelAnimation()
                }
                view.playAnimation()
            }
            // Cleared right away, before the posted play runs; this changes the entity itself, so
            // later binds of it skip the animation.
            entity.showAnim = false
        }
    }

}
