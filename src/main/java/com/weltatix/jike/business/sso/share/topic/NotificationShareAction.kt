/*
 * A share-sheet entry that turns push notifications on or off for the shared topic instead of
 * sharing content. The label, icon and method string all follow one flag fixed at construction.
 * Performing the action hands off to a TopicNotificationToggler for the same topic, which reads
 * the status again itself.
 */
package com.weltatix.jike.business.sso.share.topic

import android.app.Activity
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.platform.BaseSharePlatform
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.jellow.R

class NotificationShareAction(activity: Activity, shareHolder: ShareData) : BaseSharePlatform(activity, shareHolder) {
    /**
     * Fails with an exception if the share data has no topic.
     */
    private val topic = shareHolder.topic!!
    private val notificationToggle = TopicNotificationToggler(activity, topic)
    /**
     * Status 2 means push is on, so label and icon offer to turn it on whenever the status is
     * not 2.
     */
    private val notificationOn = topic.subscribedStatusRawValue != 2

    override val label: String get() {
        return if (notificationOn) "打开推送" else "关闭推送"
    }

    override val icon get() = activity.drawable(if (notificationOn) R.drawable.ic_share_notification_on else R.drawable.ic_share_notification_off)

    override val shareMethod get() = if (notificationOn) "push" else "push_cancel"

    override fun showsPreview(): Boolean {
        return false
    }

    override fun performShare() {
        notificationToggle.toggleSubscription()
    }
}
