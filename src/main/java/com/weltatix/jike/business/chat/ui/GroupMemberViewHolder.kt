/*
 * Binds one cell of a group member grid. Items are compared by identity with the two
 * MemberPlaceholders instances. The add placeholder shows an add icon and label, and its click
 * only logs an event. The remove placeholder logs a click and, when conversation is set, opens
 * GroupChatMemberManageActivity with it under "chat_conversation". Any other user gets a circular
 * avatar thumbnail and a screen name, and its click logs a view_user event and opens the profile.
 */
package com.weltatix.jike.business.chat.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.AppResources
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.transform.SimpleCircleTransform
import io.belvinor.jellow.R

class GroupMemberViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<User>(itemView, host) {

    /**
     * Must be set before a remove click for the manage screen to open; while it is null, the click
     * only logs.
     */
    var conversation: Conversation? = null

    override fun onBind(anchor: User?, item: User, position: Int) {
        when {
            // Uses === so only the shared sentinel object matches; another User with the same
            // username is bound as a normal member.
            item === MemberPlaceholders.addPlaceholder -> {
                itemView.findViewById<ImageView>(AppResources.ViewIds.ivAvatar).setImageResource(R.drawable.ic_group_chat_add_member)
                itemView.findViewById<TextView>(AppResources.ViewIds.tvName).setText(R.string.add_member)
                RxView.clicks(itemView).subscribe {
                    ServiceHub.statService.trackClickArgs(PageTrack.of("alter_members", ServiceHub.statService.getViewName(itemView))
                            .addParam("type" to "add")
                    )
                }
            }
            item === MemberPlaceholders.removePlaceholder -> {
                itemView.findViewById<ImageView>(AppResources.ViewIds.ivAvatar).setImageResource(R.drawable.ic_group_chat_remove_member)
                itemView.findViewById<TextView>(AppResources.ViewIds.tvName).setText(R.string.remove_member)
                RxView.clicks(itemView).subscribe {
                    ServiceHub.statService.trackClickArgs(PageTrack.of("alter_members", ServiceHub.statService.getViewName(itemView))
                            .addParam("type" to "remove")
                    )
                    conversation?.also {
                        itemView.context.startActivity(Intent(itemView.context, GroupChatMemberManageActivity::class.java)
                                .putExtra("chat_conversation", it))
                    }
                }
            }
            else -> {
                // The thumbnail URL is null when the user has no avatarImage.
                RgGlideRequests.with(itemView)
                        .load(item.avatarImage?.preferThumbnailUrl())
                        .transform(SimpleCircleTransform(itemView.context))
                        .into(itemView.findViewById<ImageView>(AppResources.ViewIds.ivAvatar))
                itemView.findViewById<TextView>(AppResources.ViewIds.tvName).text = item.screenName()

                RxView.clicks(itemView).subscribe {
                    // Records the user with type "one" and the current page name from the view.
                    ServiceHub.getStatService().trackClickWithMap(item, "view_user", mapOf(
                            "type" to "one",
                            "page_name" to ServiceHub.getStatService().getViewName(itemView)
                    ))

                    Navigator.openProfile(itemView.context, item)
                }
            }
        }
    }
}
