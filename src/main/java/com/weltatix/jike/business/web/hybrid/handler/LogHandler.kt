/*
 * Records a page's log text as a WatcherManager event, passing false as the second argument. If
 * conversion fails, nothing is recorded and the page gets no reply.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler
import com.weltatix.jike.watcher.WatcherManager

class LogHandler(host: HybridBridge) : HybridHandler(host) {

    override fun handleAction(action: HybridAction) {
        JsonUtil.convert(action.payload, HybridPayloadLog::class.java)?.apply {
            WatcherManager.recordEvent(content, false)
        }
    }
}
