/*
 * Asks the user, from a web page, to turn on notifications: if they are off, a dialog built from
 * the payload's texts is shown, and its OK button opens the system notification settings. Showing
 * the dialog and each button press are tracked under hybrid_guide_push_permission with the page
 * url, title and message.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler
import com.weltatix.jike.view.widget.dialog.DialogBuilder

/**
 * 引导开启通知权限
 */
class NotificationPermissionHandler(host: HybridBridge) : HybridHandler(host) {

    override fun handleAction(action: HybridAction) {
        // When notifications are already enabled nothing is shown or tracked, and the action gets
        // no answer.
        if (SystemUtil.areNotificationsEnabled()) {
            return
        }

        val payload = JsonUtil.convert(action.payload, HybridPayloadNotificationPermission::class.java)
        if (payload == null || !payload.isValid()) {
            Logger.withTag("Hybrid").e("invalid payload")
            return
        }

        val context = host.context
        // The url is read once here, so all three tracking calls record the page that showed the
        // dialog.
        val url = host.pageUrl
        DialogBuilder.newBuilder(context)
                .setDescription(payload.message)
                .setPicture("https://cdn.example/image/illustration_allow_notification.jpg")
                .setOkText(payload.positiveButtonText)
                .setCancelText(payload.negativeButtonText)
                .setOkCallback {
                    Navigator.openNotificationSettings(context)
                    // Clicks add action_type "on" for OK and "off" for cancel, so the two can be
                    // told apart.
                    ServiceHub.statService.trackClickArgs(PageTrack.of("hybrid_guide_push_permission", url).addParams(mapOf(
                            "title" to payload.title,
                            "message" to payload.message,
                            "action_type" to "on")))
                }
                .setNegativeCallback {
                    ServiceHub.statService.trackClickArgs(PageTrack.of("hybrid_guide_push_permission", url).addParams(mapOf(
                            "title" to payload.title,
                            "message" to payload.message,
                            "action_type" to "off")))
                }
                .apply {
                    // setTitle is called only when the payload has a title.
                    if (payload.hasTitle()) {
                        setTitle(payload.title)
                    }
                }
                .show()

        ServiceHub.statService.trackShow(PageTrack.FACTORY.of("hybrid_guide_push_permission", url).addParams(mapOf(
                "title" to payload.title,
                "message" to payload.message)))
    }

}
