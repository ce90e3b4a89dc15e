/*
 * Inflates a rounded follow button and wires it either to an action the caller supplies or to a
 * follow toggle for a User. bindUser hides the view when the user is already followed. A click
 * disables the button and calls RelationApi.follow with the opposite of the current state. On
 * success it updates the user and the label and posts a UserEvent. doFinally re-enables the button
 * whether the request succeeds or fails.
 */
package com.weltatix.jike.business.me.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.core.function.Provider
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.event.UserEvent
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.RelationApi
import com.weltatix.jike.view.widget.GradientMaskDrawable
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.lay_me_follow.view.*

class MeFollowButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NightFrameLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.lay_me_follow, this)
        setupStyle()
    }

    private fun setupStyle() {
        // In the layout editor preview the styling is skipped, so only the inflated layout shows.
        if (isInEditMode) return
        background = GradientMaskDrawable()
        ViewDecorator.newCornerFill(R.color.black_ar30).setRadiusFull().bind(viewBg)
        ViewDecorator.newCornerFill(R.color.white).setRadiusFull().bind(tvFollow)
    }

    // Sets the label and runs the given action on each click of layFollow; no follow request is
    // made here.
    fun bindFollow(content: String, clickListener: () -> Unit) {
        tvFollow.text = content
        layFollow.clicks().subscribe { clickListener.invoke() }

    }

    fun bindUser(user: User) {
        this.visibility = if (user.following) View.GONE else View.VISIBLE
        layFollow.attachTouchFeedback(ScaleTouchFeedback())

        layFollow.clicks().subscribe {
            // The current flag is read when the click happens, so repeated clicks switch between
            // follow and unfollow.
            val targetFollow = !user.following
            // The button stays disabled until the request finishes, so a second click cannot send
            // a duplicate request.
            layFollow.isEnabled = false
            RelationApi.follow(targetFollow, user, Provider { ServiceHub.statService.getContextName(context) })
                    .doFinally { layFollow.isEnabled = true }
                    .subscribe {
                        // The user object changes only after the request succeeds; on error it
                        // keeps its old value and the label stays as it was.
                        user.following = targetFollow
                        this@MeFollowButton.tvFollow.text = if (user.following) "已关注" else "关注"
                        // Other listeners receive the user with its new following value through
                        // the event bus.
                        EventBusHelper.post(UserEvent(user, this))
                    }
        }
    }
}
