/*
 * Fills and reveals a bar in one of two modes, and both modes share the same avatar, title,
 * subtitle and action views. showUserProfile points the action at the profile page.
 * showFollowSuggestion points it at a follow request that hides the bar once the request succeeds.
 * Each show call records a view event and the follow tap records its own, all through track, which
 * adds the caller's parameters to a page track named after the bar. The bar starts gone.
 */
package com.weltatix.jike.business.chat.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.user.UserResponse
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.model.api.RelationApi
import com.weltatix.jike.ui.image.AvatarLoader
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

/**
 * A bar floating over the top of a private chat: the other user's profile summary, or a
 * suggestion to follow them. Hidden until one of the show methods is called.
 */
class ChatFloatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val ivAvatar: ImageView
    private val tvTitle: TextView
    private val tvSubtitle: TextView
    private val tvAction: TextView

    init {
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(context.color(R.color.jike_background_white))
        View.inflate(context, R.layout.chat_layout_floating_bar, this)
        ivAvatar = findViewById(R.id.ivAvatar)
        tvTitle = findViewById(R.id.tvTitle)
        tvSubtitle = findViewById(R.id.tvSubtitle)
        tvAction = findViewById(R.id.tvAction)
        visibility = View.GONE
    }

    /**
     * Shows who the other user is, with a tap through to the profile.
     */
    fun showUserProfile(profile: UserResponse, trackParams: Map<String, Any?>) {
        val user = profile.user
        AvatarLoader.loadAvatar(user, ivAvatar)
        tvTitle.text = user.screenName()
        // The subtitle falls back from the relation message to the bio, and to an empty text when
        // both are null.
        tvSubtitle.text = profile.relationMessage ?: user.bio ?: ""
        tvAction.setText(R.string.view_personal_page)
        tvAction.setOnClickListener { Navigator.openProfile(context, user) }
        visibility = View.VISIBLE
        track("view", trackParams)
    }

    /**
     * Suggests following the user; following hides the bar.
     */
    fun showFollowSuggestion(user: User, trackParams: Map<String, Any?>) {
        // An already followed user gets no suggestion and no view event; the bar is hidden
        // instead, even if a profile was showing.
        if (user.following) {
            hide()
            return
        }
        AvatarLoader.loadAvatar(user, ivAvatar)
        tvTitle.text = user.screenName()
        tvSubtitle.setText(R.string.chat_follow_suggestion)
        tvAction.setText(R.string.follow)
        tvAction.setOnClickListener {
            track("follow", trackParams)
            // The trailing lambda returns this bar's view name from the stat service for the
            // request.
            RelationApi.follow(true, user) { ServiceHub.statService.getViewName(this) }
                    .subscribe {
                        // The flag is set on the user object passed in, so a later
                        // showFollowSuggestion with the same object hides the bar at once.
                        user.following = true
                        hide()
                    }
        }
        visibility = View.VISIBLE
        track("view", trackParams)
    }

    fun hide() {
        visibility = View.GONE
    }

    private fun track(action: String, params: Map<String, Any?>) {
        val args = mutableMapOf<String, Any>()
        // Null values are dropped because args only holds non-null values; for example {a=1,
        // b=null} is tracked as {a=1}.
        params.forEach { (k, v) -> if (v != null) args[k] = v }
        ServiceHub.statService.trackAction(action, PageTrack.of("chat_floating_bar", ServiceHub.statService.getViewName(this)).addParams(args))
    }
}
