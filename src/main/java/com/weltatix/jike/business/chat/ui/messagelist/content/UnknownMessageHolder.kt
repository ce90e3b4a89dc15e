/*
 * Shows an UnknownChatMessage as a bordered card with an upgrade button, inside the left-side user
 * container. The constructor inflates the card content, draws its border and wires the upgrade
 * button once. bindMessage fills the sender's avatar, name and message status for each message and
 * makes the avatar open the sender's profile.
 */
package com.weltatix.jike.business.chat.ui.messagelist.content

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.AppResources
import com.weltatix.jike.business.chat.ui.messagelist.AvatarOptionFactory
import com.weltatix.jike.business.chat.ui.widget.MessageStatusIndicator
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.chat.message.UnknownChatMessage
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.model.api.ConfigApi
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.badge.BadgeImageView
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class UnknownMessageHolder(parent: ViewGroup, isMine: Boolean) :
    BaseMessageHolder<UnknownChatMessage>(parent, isMine, R.layout.chat_list_item_message_user_container_left) {
    init {
        val container = itemView.findViewById<FrameLayout>(AppResources.ViewIds.lay_container)
        // Inflated in init, so the card content is added once per holder and not on each bind.
        ViewUtils.inflateAttached(R.layout.chat_list_item_message_content_unknown, container)

        ViewDecorator.newStroke(R.color.divider_gray)
                .setStrokeWidth(0.5f)
                .setFillColor(R.color.jike_background_white)
                .setCornerRadius(23f)
                .apply { bind(itemView.findViewById<RelativeLayout>(AppResources.ViewIds.layContainer)) }

        RxView.clicks(itemView.findViewById<TextView>(AppResources.ViewIds.tvUpgrade)).subscribe {
            // Where upgrade checking is allowed, the upgrade service starts directly. Otherwise a
            // fixed in-app link is opened.
            when (ConfigApi.canCheckUpgrade(context)) {
                true -> Navigator.startUpgradeService(context)
                else -> Navigator.openUrl(context, "jike://page.jk/about/autocheck")
            }
        }
    }

    override fun bindMessage(message: UnknownChatMessage) {
        super.bindMessage(message)

        val user = message.user
        // With no sender, the avatar request is cleared and the name is hidden, so nothing from an
        // earlier bind stays visible.
        if (user == null) {
            RgGlideRequests.clear(itemView.findViewById<BadgeImageView>(AppResources.ViewIds.iv_avatar))
            itemView.findViewById<TextView>(AppResources.ViewIds.tv_username).visibility = View.GONE
        } else {
            // The avatar option differs when the conversation type is GROUP_CHAT.
            val option = AvatarOptionFactory.createAvatarOption(message.conversationType == "GROUP_CHAT")
            AvatarLoader.loadAvatar(user, itemView.findViewById<BadgeImageView>(AppResources.ViewIds.iv_avatar), option)

            // The username gets the screen name only in group chats.
            itemView.findViewById<TextView>(AppResources.ViewIds.tv_username).takeIfVisible { message.conversationType == "GROUP_CHAT" }?.apply {
                text = user.screenName()
            }
        }
        itemView.findViewById<MessageStatusIndicator>(AppResources.ViewIds.status_indicator).setStatus(message.status)
        RxView.clicks(itemView.findViewById<BadgeImageView>(AppResources.ViewIds.iv_avatar)).subscribe {
            // A click when there is no sender does nothing. Otherwise the click is tracked with
            // the page name and the user's read status before the profile opens.
            if (user != null) {
                ServiceHub.getStatService().trackClickWithMap(message, "view_user",
                        mapOf("page_name" to ServiceHub.getStatService().getViewName(itemView),
                                user.readStatusTrack))
                Navigator.openProfile(context, user)
            }
        }
    }
}
