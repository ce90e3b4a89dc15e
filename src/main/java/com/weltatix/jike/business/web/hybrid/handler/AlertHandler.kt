/*
 * Shows a native dialog when a page sends an alert and reports back how the dialog was closed. The
 * payload is converted to HybridPayloadAlert and checked. If it is missing, invalid or there is no
 * top activity, the page gets no reply. All four dialog callbacks feed one local result function,
 * which uses the alerted field so that only one answer reaches the page.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler
import com.weltatix.jike.view.widget.dialog.DialogBuilder

class AlertHandler(host: HybridBridge) : HybridHandler(host) {

    /**
     * This is reset at the start of each action and set once a result has been sent, so later
     * callbacks are dropped.
     */
    private var alerted = false

    override fun handleAction(action: HybridAction) {
        val payload = JsonUtil.convert(action.payload, HybridPayloadAlert::class.java)

        if (payload == null || !payload.isValid()) {
            Logger.tag("Hybrid").e("invalid payload")
            return
        }

        alerted = false
        // If no activity is on top, the page never gets a callback.
        val activity = ActivityTracker.instance.topActivity ?: return

        // only the first dialog event is reported back to the page
        fun result(result: String) {
            if (!alerted) {
                alerted = true
                host.dispatchAction(HybridAction.resolveSuccessResult(action.callbackType(), result, action.callbackContext()))
            }
        }

        DialogBuilder.newBuilder(activity)
                .setTitle(payload.title)
                .setDescription(payload.message)
                .setPicture(payload.imageUrl)
                .setOkText(payload.positiveButtonText)
                .setCancelText(payload.negativeButtonText)
                .setOkCallback { result("positive") }
                .setNegativeCallback { result("negative") }
                .setCloseCallback { result("close") }
                .setCancelCallback { result("close") }
                .show()
    }
}
