/*
 * View holder for users matched from the phone's contacts. It prefixes the nickname with a fixed
 * label, shows the stored contact name, and passes follow, unfollow and item clicks to the base
 * holder's actions.
 */
package com.weltatix.jike.business.finduser.ui

import android.view.View
import com.weltatix.jike.core.scaffold.recyclerview.ViewHolderHost
import com.weltatix.jike.data.server.meta.finduser.FindUser

open class FindUserItemViewHolder(itemView: View, host: ViewHolderHost<*>) : FindUserViewHolder(itemView, host) {

    override fun formatNickname(item: FindUser): String {
        return "Jellow昵称：" + item.screenName()
    }

    override fun formatContactName(item: FindUser): String {
        // The name comes unchanged from the contact entry, not from the user profile.
        return item.contactName
    }

    override fun onFollowClicked(user: FindUser) {
        followUser(user)
    }

    override fun onItemClicked(item: FindUser) {
        openUserPage(item)
    }

    override fun onUnfollowClicked(user: FindUser) {
        unfollowUser(user)
    }
}
