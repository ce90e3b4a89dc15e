/*
 * Binds the shared parts of explore cards that wrap an original post: the author's avatar and
 * name, the content, the time, topic tags and an optional distance badge. bindViews sets the
 * listeners once, and each listener reads data only when it fires, so a recycled holder acts on
 * whatever card onBind showed last. onBind reads everything from item.originalPost except the
 * distance, which belongs to the card itself.
 */
package com.weltatix.jike.business.main.explore.viewholder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout
import com.weltatix.jike.business.sso.auth.SsoExtras
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.explore.PostCard
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.AvatarOption
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

abstract class BasePostCardViewHolder<T : PostCard>(view: View, host: ItemList<*>) : BaseExploreCardViewHolder<T>(view, host) {
    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: ImageView
    @BindView(R.id.iv_share)
    lateinit var ivShare: ImageView
    @BindView(R.id.lay_user_info)
    lateinit var layUserInfo: View
    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView
    @BindView(R.id.tv_username)
    lateinit var tvUsername: TextView
    @BindView(R.id.tv_time)
    lateinit var tvTime: TextView
    @BindView(R.id.topic_tag_layout)
    lateinit var topicTagLayout: TopicTagLayout
    @BindView(R.id.tv_distance)
    lateinit var tvDistance: TextView

    override fun bindViews() {
        super.bindViews()
        // A tap anywhere on the card opens the original post's comments, records a
        // view_original_post click, and only then calls onRecycle.
        RxView.clicks(itemView)
                .subscribe {
                    Navigator.openMessageComments(context2, data.originalPost)
                    ServiceHub.statService.trackClick(data, "view_original_post")
                    onRecycle()
                }
        // The tracking map holds the single pair that the author's readStatusTrack supplies.
        RxView.clicks(layUserInfo)
                .subscribe { _ ->
                    val user = data.originalPost.user
                    Navigator.openProfile(context2, user)
                    ServiceHub.statService.trackClickWithMap(data, "view_user", mapOf(user.readStatusTrack))
                }
        topicTagLayout.setClickCallback {
            Navigator.openTopic(context2, it)
            ServiceHub.statService.trackClick(data, "view_topic")
        }
        RxView.clicks(ivShare).subscribe {
            // The share event carries both the original post's type and id and the card's own id
            // and type. The unwrapped context must be an Activity, or the cast throws.
            Navigator.shareExploreCard(ContextUtils.unwrapContext(context2) as Activity, data, mapOf(
                    "content_type" to data.originalPost.type(),
                    "content_id" to data.originalPost.id(),
                    "target_id" to data.id(),
                    "target_type" to data.type()
            ))
        }
        // A long press takes a separate path: it shares the original post as a message, then posts
        // an SsoExtras event on the bus.
        RxView.longClicks(ivShare).subscribe {
            Navigator.shareMessage(ContextUtils.getActivity(context2), data.originalPost)
            EventBusHelper.post(SsoExtras())
        }
        ViewDecorator.newCornerFill(R.color.yellow)
                .setRadius(4f)
                .applyTo(tvDistance)
    }

    override fun onBind(card: T, item: T, position: Int) {
        item.originalPost.run {
            tvContent.text = content
            tvTime.text = createdAt.formatTime()
            // setData runs only when takeIfVisible returns the layout, and that result depends on
            // the post's hasTopic().
            topicTagLayout.takeIfVisible { hasTopic() }?.let {
                topicTagLayout.setData(topic)
            }

            user.let { user ->
                AvatarLoader.loadAvatar(user, ivAvatar, AvatarOption.newBuilder().noBorder().build())
                tvUsername.text = user.screenName()
            }
        }
        // The distance is written only when it is neither null nor empty.
        tvDistance.takeIfVisible { !item.distance.isNullOrEmpty() }?.let {
            tvDistance.text = item.distance
        }
    }
}
