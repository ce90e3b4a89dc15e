/*
 * Tells a page whether a named app package is installed, replying with a boolean through the
 * bridge. If the payload fails to convert, no reply is sent.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler

class AppCheckHandler(host: HybridBridge) : HybridHandler(host) {

    override fun handleAction(action: HybridAction) {
        JsonUtil.convert(action.payload, HybridPayloadApp::class.java)?.apply {
            val isInstalled = SystemUtil.isPackageInstalled(this.application)
            host.dispatchAction(HybridAction.resolveSuccessResult(action.callbackType(), isInstalled, action.callbackContext()))
        }
    }
}
