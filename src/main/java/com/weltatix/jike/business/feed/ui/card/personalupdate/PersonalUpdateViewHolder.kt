/*
 * Base card for personal updates, with a header of avatar, time subtitle and user names above
 * extras that each subclass adds. Taps on the avatar and on the name slices both go through
 * handleUserClick, which shakes the avatar instead of opening the profile while the host reports a
 * visible app bar. A tap on the whole card passes the current data to bindUpdate. onBind runs the
 * base bind, then the subtitle, then the users, and finally onBindExtras. markRead is followed by
 * the card's own exposure tracking.
 */
package com.weltatix.jike.business.feed.ui.card.personalupdate

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.feed.ui.card.FeedCardViewHolder
import com.weltatix.jike.business.markread.ReadHost
import com.weltatix.jike.business.personalupdate.ui.AppBarVisibilityCallback
import com.weltatix.jike.business.user.UserSliceTextBuilder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.personalupdate.PersonalUpdate
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import com.weltatix.jike.widget.view.slicetext.TextSlice
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

abstract class PersonalUpdateViewHolder<T : PersonalUpdate>(itemView: View, host: ItemList<*>) : FeedCardViewHolder<T>(itemView, host) {

    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: DaImageView
    @BindView(R.id.tv_subtitle)
    lateinit var tvSubtitle: TextView
    @BindView(R.id.stv_username)
    lateinit var stvUsername: SliceTextView

    /**
     * Cast once from host; it is null when the host does not implement the callback, and then user
     * taps always navigate.
     */
    private var personalHost: AppBarVisibilityCallback? = host as? AppBarVisibilityCallback

    override fun bindViews() {
        super.bindViews()
        stvUsername.setTag(R.id.slice_text_root_view, itemView)

        // Like onBind, an empty getUsers list is allowed here; the avatar tap then does nothing.
        RxView.clicks(ivAvatar).subscribe { getUsers(data).firstOrNull()?.let { handleUserClick(it) } }
        // Clicks that arrive while data is null are dropped by mapNonNull before bindUpdate is
        // called.
        itemView.clicks()
                .mapNonNull { data }
                .subscribe { bindUpdate(it) }

        // Gives the whole card a rounded fill with radius 12, applied once per holder.
        ViewDecorator.newCornerFill(R.color.jike_item_dark_gray).setRadius(12f).applyTo(itemView)

    }

    private fun handleUserClick(user: User) {
        // A comparison with true treats both a null callback and a hidden app bar as "navigate".
        if (personalHost?.isAppBarVisible() == true) {
            ivAvatar.startAnimation(AnimationUtils.loadAnimation(ivAvatar.context, R.anim.shake))
        } else {
            Navigator.openProfile(itemView.context, user)
            ServiceHub.statService.trackClick(user, "view_user")
        }
    }

    override fun onBind(update: T?, item: T, position: Int) {
        super.onBind(update, item, position)
        tvSubtitle.text = item.actionTime.formatTime()

        // With an empty user list, neither the avatar nor the names are touched in this bind.
        getUsers(item).takeIf { it.isNotEmpty() }?.let {
            AvatarLoader.loadAvatar(it.first(), ivAvatar)
            bindUsers(item, it)
        }

        // Extras are bound last, after the header has been filled.
        onBindExtras(item)
    }

    protected abstract fun getUsers(item: T): List<User>
    protected abstract fun getUserNames(item: T): List<String>
    /**
     * Defaults to empty, so the name line ends with only the count text.
     */
    protected open fun getSummary(item: T): String = ""


    protected open fun bindUsers(item: T, users: List<User>) {
        // The slices are built lazily; the closure captures this bind's item and users.
        stvUsername.setSlicesLazily {
            val slices = ArrayList<TextSlice>()
            // 用户名，点击跳转到用户详情页
            val color = stvUsername.context.color(R.color.jike_text_dark_gray)
            val textBuilder = UserSliceTextBuilder(users, color)
            textBuilder.setClickListener { _, user -> handleUserClick(user) }
            slices.addAll(textBuilder.toSliceTexts(stvUsername))

            // The count comes from getUserNames, not users: three names give " 等3人" followed by
            // the summary, while two or fewer give a single space.
            val userCountText = if (getUserNames(item).size > 2) " 等${getUserNames(item).size}人" else " "
            slices.add(TextSlice(userCountText + getSummary(item)))

            stvUsername.setSlices(slices)
        }
    }

    open fun onBindExtras(item: T) {}
    protected abstract fun bindUpdate(item: T)

    override fun markRead(host: ReadHost, item: T) {
        super.markRead(host, item)
        // Exposure is tracked only after the base class has marked the item read.
        trackExposure(item)
    }

    /**
     * Tracking of a card kind's own exposure event; runs after the card is marked read.
     */
    protected open fun trackExposure(item: T) {}
}
