/*
 * Vibrates the device for the duration in the page's payload using the bridge's context. A payload
 * that fails to convert is logged and ignored, and no callback is resolved either way.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.VibrateUtil
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler

class VibrateHandler(host: HybridBridge) : HybridHandler(host) {
    override fun handleAction(action: HybridAction) {
        val payload = JsonUtil.convert(action.payload, HybridPayloadVibrate::class.java)
        if (payload == null) {
            Logger.tag("Hybrid")
                    .error("invalid payload")
            return
        }
        VibrateUtil.vibrate(host.context, payload.duration)
    }
}
