/*
 * Row of the member-management list. At creation it inflates its layout and gives the kick-out
 * label a rounded gray stroke. On bind it loads the avatar with no placeholder or divider, shows
 * the screen name, opens the profile when the avatar is tapped and calls onKickMember when the
 * kick-out label is tapped.
 */
package com.weltatix.jike.business.chat.ui

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.AppResources
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.badge.BadgeImageView
import io.belvinor.jellow.R

class MemberViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(ViewUtils.inflate(R.layout.chat_list_item_group_member_manage, parent)) {

    /**
     * A no-op until the adapter assigns its callback at holder creation.
     */
    var onKickMember: (User) -> Unit = {}

    init {
        // Applied once per holder, since the label view is reused across binds.
        val stroke = ViewDecorator.newStroke(R.color.jike_divider_gray)
                .setCornerRadius(4f)
        stroke.bind(itemView.findViewById<TextView>(AppResources.ViewIds.tvKickOut))
    }

    fun bindUser(item: User) {
        // Options are rebuilt on every bind with both placeholder and divider turned off.
        val option = ImageOptions.builder()
                .setShowPlaceholder(false)
                .setShowDivider(false)
                .build()
        AvatarLoader.loadAvatar(item, itemView.findViewById<BadgeImageView>(AppResources.ViewIds.ivAvatar), option)
        itemView.findViewById<TextView>(AppResources.ViewIds.tvName).text = item.screenName()
        RxView.clicks(itemView.findViewById<BadgeImageView>(AppResources.ViewIds.ivAvatar))
                .subscribe { Navigator.openProfile(itemView.context, item) }
        // Passes the bound user to the callback; MemberListAdapter supplies it from its
        // constructor.
        RxView.clicks(itemView.findViewById<TextView>(AppResources.ViewIds.tvKickOut))
                .subscribe { onKickMember(item) }
    }
}
