/*
 * Turns push on or off for one topic. It reports the new state to the optional callback at once
 * and sends the request. On completion it stores the new status and posts a TopicEvent, and on
 * error it reports the old state again. It then shows either a prompt to enable system
 * notifications or a tip dialog, and a stored counter caps the turn-on version of the tip.
 */
package com.weltatix.jike.business.sso.share.topic

import android.app.Activity
import android.content.DialogInterface
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.event.TopicEvent
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.model.api.TopicApi

class TopicNotificationToggler(private val activity: Activity, private val topic: Topic, private val callback: ((subscribe: Boolean) -> Unit)? = null) {

    fun toggleSubscription() {
        // Status 2 means push is on: any other status counts as off here, so the request turns push
        // on (type 2); status 2 turns it off (type 1, still subscribed).
        val subscribe = topic.subscribedStatusRawValue != 2
        val type = if (subscribe) 2 else 1
        // Reported before the request, so callers can show the change at once.
        callback?.invoke(subscribe)
        TopicApi.changeSubscriptionDefault(topic, type)
                .doOnComplete {
                    topic.subscribedStatusRawValue = type
                    EventBusHelper.post(TopicEvent(topic))
                }
                .doOnError {
                    callback?.invoke(!subscribe)
                }
            .subscribe({}, {})

        val disableNotificationsInDeviceSettings = if (subscribe) {
            // When system notifications are on, this prompt is skipped. Otherwise the tip is
            // suppressed only if DialogUtil returns non-null, and the lambda it receives reports
            // the old state.
            !SystemUtil.areNotificationsEnabled() && DialogUtil.showEnableNotificationDialog(activity, "只有打开了推送权限，才能第一时间收到最新的消息通知") { callback?.invoke(!subscribe) } != null
        } else {
            false
        }
        if (!disableNotificationsInDeviceSettings) {
            showTipDialog(subscribe)
        }
    }

    private fun showTipDialog(subscribe: Boolean) {
        // The tip for turning notifications on is shown at most twice
        val count = if (subscribe) ServiceHub.storeService.getOrDefault(STORE_KEY_TOPIC_SUBSCRIBE_NOTIFICATION_FIRST_TIME, 0) else 0
        val enableTip = !subscribe || count < 2
        if (enableTip) {
            val message = if (subscribe)
                "推送已打开，本圈子的精选内容将第一时间通知你"
            else
                "推送已关闭，本圈子的精选内容不会再推送通知"
            DialogManager.createBuilderForContext(activity)
                .setMessage(message)
                .setPositiveButton("知道了", DialogInterface.OnClickListener { _, _ ->
                    DialogManager.dismissAll(activity)
                    if (subscribe) {
                        // Counts up only on the button tap, so the turn-on tip shows for stored
                        // counts 0 and 1 and stops from 2 on.
                        ServiceHub.store.put(STORE_KEY_TOPIC_SUBSCRIBE_NOTIFICATION_FIRST_TIME, count + 1)
                    }
                })
                .setCancelable(false)
                .create()
                .show()
        }
    }

    companion object {
        private const val STORE_KEY_TOPIC_SUBSCRIBE_NOTIFICATION_FIRST_TIME = "topic_notification_notify_tip_count"
    }

}
