/*
 * Forwards a web page's network request: the payload is converted to HybridPayloadFetch and
 * checked, then handed to HybridRequester together with the action and host.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.business.web.hybrid.HybridRequester
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler

/**
 * Web 层发起网络请求
 */
class FetchHandler(host: HybridBridge) : HybridHandler(host) {
    override fun handleAction(action: HybridAction) {
        val payload = JsonUtil.convert(action.payload, HybridPayloadFetch::class.java)
        if (payload == null || !payload.isValid) {
            Logger.withTag("Hybrid").e("invalid payload")
            return
        }
        // Only a payload that converts and passes isValid reaches here; success needs no handling
        // at this point, and a failure is only logged.
        HybridRequester.request(payload.url!!, payload.isGet, payload.headers, payload.params, false, action, host)
            .subscribe({ }, { Logger.withTag("Hybrid").e("fetch failed") })
    }
}
