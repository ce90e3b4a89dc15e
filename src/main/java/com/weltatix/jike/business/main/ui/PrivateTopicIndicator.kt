/*
 * Shows an icon on the given toolbar while the current user's preferences have
 * privateTopicSubscribe set, and removes it otherwise. The constructor registers on the event bus
 * and applies the current state at once, each OptionsExtra event reapplies it, and the owner must
 * call release to unregister. The ImageView is built once and then reused, so later updates only
 * attach or detach it.
 */
package com.weltatix.jike.business.main.ui

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.weltatix.jike.event.flag.OptionsExtra
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

class PrivateTopicIndicator(private val context: Context, private val toolbar: Toolbar) {
    private var protectedIcon: ImageView? = null

    init {
        EventBusHelper.register(this)
        updateIndicator()
    }

    fun release() {
        EventBusHelper.unregister(this)
    }

    private fun updateIndicator() {
        val preferences = UserManager.getInstance().user.preferences
        if (preferences != null && preferences.privateTopicSubscribe) {
            if (protectedIcon == null) {
                val icon = ImageView(context)
                icon.setImageResource(R.drawable.ic_navbar_subscribed_topics_protected)
                val params = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.gravity = Gravity.CENTER_VERTICAL
                icon.layoutParams = params
                protectedIcon = icon
            }
            // The icon may already be attached from an earlier update
            if (protectedIcon?.parent == null) {
                toolbar.addView(protectedIcon)
            }
        } else {
            // Null preferences count as off. The icon object is kept, so a later update can attach
            // it again without rebuilding it.
            protectedIcon?.let { toolbar.removeView(it) }
        }
    }

    @Subscribe
    fun onEvent(event: OptionsExtra) {
        updateIndicator()
    }
}
