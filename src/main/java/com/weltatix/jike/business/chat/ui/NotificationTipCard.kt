/*
 * Shows a tip card asking the user to turn on chat notifications, but only while notifications are
 * off and at least three days have passed since the card was last dismissed. The dismissal time is
 * kept in the store service under one key, read at construction and written when the card hides.
 * The settings button and the close icon both hide the card.
 */
package com.weltatix.jike.business.chat.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.clicks
import io.belvinor.jellow.R
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.currentPageName
import com.weltatix.jike.core.util.DateFormatUtils
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.core.view.takeIfVisible

class NotificationTipCard(private val rootView: View) {

    private val title: String = "开启聊天通知，不错过信号\uD83D\uDC95"

    init {
        // With no stored value, the default of 0 gives a very large day gap, so a first-time user
        // sees the card.
        val lastShownDate = (ServiceHub.storeService()
                .getOrDefault("tip_chat_notification_function_card", 0L) as Number).toLong()
        // 距上次关闭的间隔达到3后才再次显示
        val showInterval = DateFormatUtils.daysBetween(lastShownDate, System.currentTimeMillis()) >= 3
        // A null result skips all setup, so no view event is tracked and no listeners are
        // attached.
        rootView.takeIfVisible {
            !SystemUtil.areNotificationsEnabled() && showInterval
        }?.let { v ->
            trackEvent("view")

            // Saving the current time restarts the wait: a card dismissed on day 10 reappears from
            // day 13.
            val hideCard: () -> Unit = {
                v.visibility = View.GONE
                ServiceHub.storeService()
                        .put("tip_chat_notification_function_card", System.currentTimeMillis())
            }

            v.findViewById<TextView>(R.id.tvTitle).text = title
            v.findViewById<TextView>(R.id.tvButton).text = "去开启"

            v.clicks().subscribe()

            v.findViewById<TextView>(R.id.tvButton).clicks().subscribe {
                trackEvent("click")
                Navigator.openNotificationSettings(v.context)
                hideCard()
            }
            v.findViewById<ImageView>(R.id.ivClose).clicks().subscribe {
                hideCard()
            }

            ViewDecorator.newCornerFill(R.color.jike_yellow)
                    .setRadiusFull()
                    .bind(v.findViewById<TextView>(R.id.tvButton))
            TouchFeedback.attachTouchFeedback(v.findViewById<TextView>(R.id.tvButton), ScaleTouchFeedback())
            TouchFeedback.attachTouchFeedback(v.findViewById<ImageView>(R.id.ivClose), ScaleTouchFeedback())
        }
    }

    /**
     * View and click events share these parameters, with the page name taken from the root view.
     */
    private fun trackEvent(action: String) {
        ServiceHub.statService()
                .trackEvent("tip_functional_card", action, mapOf(
                        "type" to "NOTIFICATION_AUTHORITY",
                        "title" to title,
                        "page_name" to rootView.currentPageName
                ))
    }
}
