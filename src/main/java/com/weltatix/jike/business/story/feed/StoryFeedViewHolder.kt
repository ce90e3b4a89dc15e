package com.weltatix.jike.business.story.feed

import android.view.View

import butterknife.BindView

import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.longClicks
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.DaTextView
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.story.StoryFeed
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.widget.view.badge.BadgeImageView

import io.belvinor.jellow.R

/**
 * Shows one story author's entry in the feed; a tap opens that user's stories and a long press
 * opens the user's profile.
 */
class StoryFeedViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<StoryFeed>(itemView, host) {
    @BindView(R.id.ivAvatar)
    lateinit var ivAvatar: BadgeImageView

    @BindView(R.id.tvScreenName)
    lateinit var tvScreenName: DaTextView

    override fun bindViews() {
        super.bindViews()
        itemView.clicks().subscribe {
            // A feed item with no user does nothing on tap, so neither the stories are opened nor a
            // click is tracked.
            val user = data.user ?: return@subscribe
            Navigator.openStoryList(context2, user.username)
            ServiceHub.statService.trackClickEvent(
                    "view_user", mapOf(user.readStatusTrack,
                    "type" to "story_entrance_header")
            )
        }
        itemView.longClicks().subscribe {
            // Unlike the tap handler, this passes data.user even when it is null.
            Navigator.openProfile(context2, data.user)
        }
    }

    override fun onBind(feed: StoryFeed?, newItem: StoryFeed, i: Int) {
        AvatarLoader.loadAvatar(newItem.user, ivAvatar, ImageOptions.buildDefault().apply {
            showVerify = false
        })
        tvScreenName.text = newItem.user?.screenName()
        // Authors with unread stories get the darker gray text, so their entries stand out from
        // fully read ones.
        tvScreenName.setTextColorRes(if (newItem.user?.hasUnreadStories == true) R.color.jike_text_dark_gray else R.color.jike_text_medium_gray)
    }
}
