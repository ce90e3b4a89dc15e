/*
 * A FindUser row built on AbsUserViewHolder. The overrides supply the name and bio texts and route
 * follow changes to overridable hooks. Following sets the item's flag and posts a FindUserEvent
 * carrying this row's adapter, while unfollowing only clears the flag. Subclasses can change the
 * texts and the click and follow behaviour through the open hooks.
 */
package com.weltatix.jike.business.finduser.ui

import android.view.View
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.finduser.event.FindUserEvent
import com.weltatix.jike.business.user.ui.AbsUserViewHolder
import com.weltatix.jike.core.scaffold.adapter.BaseAdapter
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.finduser.FindUser
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.view.widget.GradualLinearLayout
import io.belvinor.jellow.R

/**
 * A suggested user row: the follow button follows or unfollows through the follow presenter, the
 * row opens the profile and the close button drops the user from this list. A follow is posted as
 * a FindUserEvent, so the other find-user lists drop the user too.
 */
open class FindUserViewHolder(itemView: View, host: ItemList<*>) : AbsUserViewHolder<FindUser>(itemView, host) {

    @BindView(R.id.lay_content)
    lateinit var layContent: GradualLinearLayout
    @BindView(R.id.iv_close)
    lateinit var ivClose: View

    override fun bindViews() {
        super.bindViews()
        // Taps that arrive while no item is bound are filtered out, so data is never read unbound.
        RxView.clicks(layContent).filter { hasData() }.subscribe { onItemClicked(data) }
        // An adapter that is not a BaseAdapter makes the cast yield null, and the close tap then
        // does nothing.
        RxView.clicks(ivClose).filter { hasData() }.subscribe { (adapterRaw as? BaseAdapter<FindUser, *>)?.removeItem(data) }
    }

    override fun extractScreenName(item: FindUser): String = formatNickname(item)

    /**
     * The bio line shows the user's brief intro.
     */
    override fun extractBio(item: FindUser): String = formatContactName(item)

    protected open fun formatNickname(item: FindUser): String = item.screenName()

    protected open fun formatContactName(item: FindUser): String = item.briefIntro

    override fun onFollowChanged(followed: Boolean, item: FindUser) {
        if (followed) onFollowClicked(item) else onUnfollowClicked(item)
    }

    protected open fun onFollowClicked(user: FindUser) {
        followUser(user)
    }

    protected open fun onUnfollowClicked(user: FindUser) {
        unfollowUser(user)
    }

    protected open fun onItemClicked(item: FindUser) {
        openUserPage(item)
    }

    protected fun followUser(user: FindUser) {
        user.following = true
        // The adapter goes with the event, so receivers can tell which list the follow came from.
        EventBusHelper.post(FindUserEvent(user, adapterRaw))
    }

    protected fun unfollowUser(user: FindUser) {
        user.following = false
    }

    protected fun openUserPage(user: FindUser) {
        Navigator.openProfile(itemView.context, user)
    }
}
