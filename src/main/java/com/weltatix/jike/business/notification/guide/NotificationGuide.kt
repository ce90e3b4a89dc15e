/*
 * Decides from the notification setting and a stored timestamp whether the guide is due. When it
 * is, the guide is shown as a dialog whose buttons both end in the caller's finishFunc.
 */
package com.weltatix.jike.business.notification.guide

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.view.widget.dialog.PactDialog
import com.weltatix.jike.view.widget.dialog.PlainStrategy
import java.util.concurrent.TimeUnit

/**
 * The guide that asks the user to allow notifications. It is due while notifications are off and
 * it was not shown within the last week.
 */
object NotificationGuide {
    private const val KEY_LAST_SHOWN = "notification_guide_last_shown"
    /**
     * Seven days, which is 604,800,000 ms.
     */
    private val SHOW_INTERVAL = TimeUnit.DAYS.toMillis(7)

    /**
     * With no stored time the default 0 makes the gap huge, so the guide is due as soon as
     * notifications are off; if it was shown six days ago, it is not.
     */
    @JvmStatic
    val isGuideDue: Boolean
        get() = !SystemUtil.areNotificationsEnabled() &&
                System.currentTimeMillis() - ServiceHub.storeService.getOrDefault(KEY_LAST_SHOWN, 0L) >= SHOW_INTERVAL

    /**
     * Shows the guide on the top activity when it is due and returns whether it was shown;
     * finishFunc runs once the guide is closed either way.
     */
    @JvmStatic
    fun showGuideIfDue(content: String, finishFunc: () -> Unit): Boolean {
        if (!isGuideDue) return false
        // With no top activity it returns false and stores nothing, so the next call can try
        // again.
        val activity = ActivityTracker.instance.topActivity ?: return false
        // The time is stored before the dialog appears, so the week counts from showing, whichever
        // button the user picks.
        ServiceHub.storeService.put(KEY_LAST_SHOWN, System.currentTimeMillis())
        val strategy = PlainStrategy("开启通知", content).apply {
            confirmText = "去开启"
            onConfirm = {
                Navigator.openNotificationSettings(activity)
                finishFunc()
            }
            onCancel = finishFunc
        }
        PactDialog.show(activity, strategy)
        return true
    }
}
