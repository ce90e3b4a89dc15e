/*
 * Handles the page's guide action. The payload's state of "start" posts the current page URL on
 * the event bus, and "completed" returns the host activity to the main screen.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.business.web.model.PageUrl
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler

class GuideHandler(host: HybridBridge) : HybridHandler(host) {
    override fun handleAction(action: HybridAction) {
        val payload = JsonUtil.convert(action.payload, HybridPayloadGuide::class.java)
        if (payload == null) {
            Logger.tag("Hybrid")
                    .error("invalid payload")
            return
        }
        // Any other state falls through with no effect. No callback is resolved in any branch.
        when (payload.state) {
            "start" -> EventBusHelper.post(PageUrl(host.pageUrl))
            "completed" -> Navigator.backToMain(ContextUtils.getActivity(host.context))
        }
    }
}
