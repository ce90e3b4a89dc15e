/*
 * Base row holder for user lists that binds the avatar, name, optional bio and optional follow
 * button. A row click opens the user's profile and records a click event. Every bind step reads
 * the user through extractUser, which by default casts the item to User. Subclasses adapt the row
 * by overriding the open hooks (name, bio, slice text, avatar options, follow visibility, follow
 * callback, tracking) instead of onBind.
 */
package com.weltatix.jike.business.user.ui

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.user.SingleUserSliceTextBuilder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.core.contract.TrackPayload
import com.weltatix.jike.core.contract.Trackable
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.ui.presenter.FollowPresenter
import com.weltatix.jike.view.widget.FollowButton
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import com.weltatix.jike.widget.view.slicetext.TextSlice
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

abstract class AbsUserViewHolder<T>(itemView: View, host: ItemList<*>) : ExposureViewHolder<T>(itemView, host) {

    /**
     * Clicks are dropped by hasData until an item is bound, so the profile and tracking calls
     * always receive bound data.
     */
    override fun bindViews() {
        super.bindViews()
        RxView.clicks(itemView)
                .filter { hasData() }
                .doOnNext {
                    Navigator.openProfile(itemView.context, extractUser(data))

                    trackView(data)
                }
                .subscribe()
    }

    /**
     * The default cast fails at runtime when T is not User, so holders for other item types must
     * override this.
     */
    protected open fun extractUser(item: T): User = item as User

    protected open fun useSliceText(item: T): Boolean = true

    protected open fun configAvatar(option: ImageOptions) {
        option.showDivider = true
    }
    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: DaImageView
    @BindView(R.id.tv_username)
    lateinit var tvUsername: TextView
    /**
     * This field and tvBio are nullable and reached through ?. in onBind, so a row layout without
     * these views still binds.
     */
    @JvmField
    @BindView(R.id.btn_follow)
    var btnFollow: FollowButton? = null
    @JvmField
    @BindView(R.id.tv_bio)
    var tvBio: TextView? = null

    @SuppressLint("SetTextI18n")
    override fun onBind(previous: T?, item: T, position: Int) {
        // bind avatar
        val user = extractUser(item)
        AvatarLoader.loadAvatar(user, ivAvatar, ImageOptions.buildDefault().apply { configAvatar(this) })
        // bind title
        val sliceTextView = tvUsername as? SliceTextView
        if (sliceTextView == null) {
            tvUsername.text = extractScreenName(item)
        } else {
            // Set before the slices are built from this view and applied.
            sliceTextView.setTag(R.id.slice_text_root_view, itemView)
            // When useSliceText is false, the slices are a single TextSlice holding the screen
            // name, with none of the builder's extra slices.
            val sliceTexts = if (useSliceText(item)) {
                SingleUserSliceTextBuilder(user)
                        .apply { setAlias(extractScreenName(item)) }
                        .toSliceTexts(sliceTextView)
            } else {
                listOf(TextSlice(extractScreenName(item)))
            }
            sliceTextView.setSlices(sliceTexts)
        }
        // bind brief intro
        tvBio?.let { bioView ->
            extractBio(item).let {
                // An empty bio hides the view. The text is still assigned, so a recycled row never
                // keeps an old bio.
                bioView.setVisibleOrGone { it.isNotEmpty() }
                bioView.text = it
            }
        }
        // bind follow button
        val showFollow = shouldShowFollow() && !UserManager.instance().isCurrentUser(user)
        btnFollow?.takeIfVisible { showFollow }?.apply {
            // Each bind makes a new presenter for this button and user. It unfollows without a
            // confirmation and forwards each change to onFollowChanged with the bound item.
            FollowPresenter(this, user, false).apply {
                setConfirmUnfollow(false)
                setOnFollowChanged { following ->
                    onFollowChanged(following, item)
                }
            }
        }
    }

    protected open fun extractScreenName(item: T): String {
        return extractUser(item).screenName()
    }

    protected open fun extractBio(item: T): String {
        return extractUser(item).briefIntro
    }

    protected open fun shouldShowFollow(): Boolean = true

    protected open fun onFollowChanged(followed: Boolean, item: T) {
    }

    protected open fun trackView(item: T) {
        (item as? Trackable)?.let {
            // Only items that implement Trackable are recorded. The payload map is built from the
            // user's readStatusTrack pair and is enabled before sending.
            ServiceHub.statService.trackClickWithArgs(it, "view_user", TrackPayload(mapOf(extractUser(item).readStatusTrack)).also { it.enabled = true })
        }
    }
}
