/*
 * BaseNotificationListFragment implements this by revealing its reply input and binding it to the
 * notification.
 */
package com.weltatix.jike.business.notification.ui

import com.weltatix.jike.business.notification.model.NotificationInfo

/**
 * A screen that can reply to the comment a notification is about.
 */
interface NotificationParamReceiver {
    fun showReplyInput(info: NotificationInfo)
}
