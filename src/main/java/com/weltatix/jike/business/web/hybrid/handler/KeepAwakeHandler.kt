/*
 * Turns keep-screen-on on or off for the bridge's context, as the page asks. No reply is sent. If
 * the payload fails to convert, the fallback is true, so the screen is kept on.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler

class KeepAwakeHandler(host: HybridBridge) : HybridHandler(host) {

    override fun handleAction(action: HybridAction) {
        val payload = JsonUtil.convert(action.payload, HybridPayloadKeepAwake::class.java)
        SystemUtil.setKeepScreenOn(host.context, payload?.enable ?: true)
    }
}
