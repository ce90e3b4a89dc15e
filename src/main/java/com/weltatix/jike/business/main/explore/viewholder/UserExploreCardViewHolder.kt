/*
 * Renders a user card in the explore feed: background, avatar, name, follower count, intro, gender
 * badge, distance, a follow button and a list of the user's posts. bindViews sets up card and
 * share clicks and styles the distance badge once per holder, while onBind fills every view from
 * the bound UserExploreCard. The follow button behaves differently for the signed-in user's own
 * card than for other users. For other users, it is driven by a FollowPresenter that is created
 * anew on each bind.
 */
package com.weltatix.jike.business.main.explore.viewholder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.main.explore.widget.UserPostsLayout
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.explore.UserExploreCard
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.AvatarOption
import com.weltatix.jike.ui.presenter.FollowPresenter
import com.weltatix.jike.view.widget.FollowButton
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class UserExploreCardViewHolder(view: View, host: ItemList<*>) : BaseExploreCardViewHolder<UserExploreCard>(view, host) {

    @BindView(R.id.layMessageContainer)
    lateinit var layMessageContainer: UserPostsLayout
    @BindView(R.id.ivBackground)
    lateinit var ivBackground: ImageView
    @BindView(R.id.ivAvatar)
    lateinit var ivAvatar: ImageView
    @BindView(R.id.tvUsername)
    lateinit var tvUsername: TextView
    @BindView(R.id.tvInfo)
    lateinit var tvInfo: TextView
    @BindView(R.id.tvBriefIntro)
    lateinit var tvBriefIntro: TextView
    @BindView(R.id.btnFollow)
    lateinit var btnFollow: FollowButton
    @BindView(R.id.ivGender)
    lateinit var ivGender: ImageView
    @BindView(R.id.tvDistance)
    lateinit var tvDistance: TextView
    @BindView(R.id.ivShare)
    lateinit var ivShare: View

    private var presenter: FollowPresenter? = null
    override fun bindViews() {
        super.bindViews()
        btnFollow.attachTouchFeedback(ScaleTouchFeedback())
        //点击整个卡片进入用户主页
        RxView.clicks(itemView)
                .subscribe {
                    Navigator.openProfile(itemView.context, data.user)
                    // The user's read-status tracking pair is passed as the single entry of the
                    // tracking map.
                    ServiceHub.statService.trackClickWithMap(data, "view_user", mapOf(data.user.readStatusTrack))
                    onRecycle()
                }
        RxView.clicks(ivShare)
                .subscribe {
                    // The share card is opened by username, and the bundle records this card's id
                    // and type as the share target.
                    Navigator.openShareProfileCard(itemView.context,
                            data.user.username,
                            Bundle().apply {
                                putString("target_id", data.id())
                                putString("target_type", data.type())
                            }
                    )
                }
        // Gives the distance label a yellow fill with 4f corners once, since it does not depend on
        // the bound data.
        ViewDecorator.newCornerFill(R.color.yellow).setRadius(4f).bind(tvDistance)
    }


    override fun onBind(card: UserExploreCard?, item: UserExploreCard, position: Int) {
        layMessageContainer.setMessages(item.posts)

        val user = item.user

        // Background
        user.backgroundImage?.let {
            RgGlideRequests.with(itemView).load(it.picUrl).preload()
            // The background is loaded with no transition and reserves its size through the layout
            // listener; a user without a background image leaves ivBackground untouched.
            RgGlideRequests.with(itemView)
                    .load(it.picUrl)
                    .withNoTransition()
                    .placeholder(R.color.image_placeholder)
                    .enableLayoutListener()
                    .into(ivBackground)
        }
        // Avatar
        AvatarLoader.loadAvatar(user, ivAvatar, AvatarOption.newBuilder()
                .asCircle()
                .setTopOffset(itemView.context.dip(2))
                .build())

        // Name
        tvUsername.text = user.screenName()

        // Info
        tvInfo.text = "${user.statsCount.followedCount} 人关注了${user.thirdPerson()}"

        // 简介
        tvBriefIntro.text = user.briefIntro.replace("\n", " ")
        if (UserManager.getInstance().isCurrentUser(item.user)) {
            // On the user's own card, the button shows the "go to see" text, and its login events
            // act as a tap on the card.
            btnFollow.setButtonText(itemView.context.getString(R.string.go_to_see), true)
            btnFollow.loginEvents
                    .subscribe { itemView.performClick() }
        } else {
            //此处将卡片上的关注按钮文字改为"去看看"
            btnFollow.setFollowedText(itemView.context.getString(R.string.go_to_see))
            btnFollow.setNotFollowText("关注" + user.thirdPerson())

            // In the custom action, any press of the follow button also performs the card click,
            // opening the profile.
            presenter = object : FollowPresenter(btnFollow, item.user, false) {
                override fun getCustomAction(): (() -> Boolean)? {
                    return { itemView.performClick() }
                }

            }
        }

        // Gender
        val genderRes = when (user.genderIndex()) {
            0 -> R.drawable.ic_discovertab_card_male to R.color.jike_blue
            1 -> R.drawable.ic_discovertab_card_female to R.color.pink
            else -> null
        }
        ivGender.takeIfVisible { genderRes != null }?.let { view ->
            val (genderIconResId, bgColorId) = genderRes!!
            RgGlideRequests.with(itemView).load(genderIconResId).into(view)
            ViewDecorator.newCornerFill(bgColorId)
                    .setRadius(4f)
                    .bind(ivGender)
        }

        // The distance text is set only when the card has a non-empty distance.
        if (tvDistance.takeIfVisible { !item.distance.isNullOrEmpty() } != null) {
            tvDistance.text = item.distance
        }
    }
}
