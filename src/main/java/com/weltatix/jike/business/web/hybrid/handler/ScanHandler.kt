/*
 * Opens the scanner for a web page, depending on needResult either returning the scan result to
 * the page or just starting the toolbar scan flow.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.business.scan.ScanLauncher
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler

/**
 * 进入扫一扫页面
 */
class ScanHandler(host: HybridBridge) : HybridHandler(host) {
    override fun handleAction(action: HybridAction) {
        val payload = JsonUtil.convert(action.payload, HybridPayloadScan::class.java)
        // A payload that fails to convert is dropped without logging or an answer.
        payload?.apply {
            val activity = ContextUtils.getAppCompatActivity(host.context)
            if (payload.needResult) {
                // Results and errors are dispatched in doOnNext and doOnError; the empty subscribe
                // handlers only keep the error from going unhandled.
                ScanLauncher.scanForResult(activity)
                        .doOnNext {
                            host.dispatchAction(HybridAction.resolveSuccessResult(action.callbackType(), it, action.callbackContext()))
                        }
                        .doOnError {
                            host.dispatchAction(HybridAction.resolveError(action.callbackType(), null, action.callbackContext()))
                        }
                        .subscribe({ }, { })
            } else {
                ScanLauncher.startScanFromToolbar(activity)
            }
        }
    }
}
