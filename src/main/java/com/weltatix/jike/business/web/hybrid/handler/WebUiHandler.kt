/*
 * Applies header, footer and gesture settings from the page payload to the hosting screen through
 * WebUiController.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.business.web.ui.WebUiController
import com.weltatix.jike.business.web.ui.WebUiHost
import com.weltatix.jike.business.web.ui.WebUiParam
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler

class WebUiHandler(host: HybridBridge) : HybridHandler(host) {
    override fun handleAction(action: HybridAction) {
        val param = JsonUtil.convert(action.payload, WebUiParam::class.java)
        if (param == null) {
            Logger.tag("Hybrid")
                    .error("invalid payload")
            return
        }
        (host.context as? WebUiHost)?.let {
            WebUiController.applyParam(it, param)
        }
    }
}
