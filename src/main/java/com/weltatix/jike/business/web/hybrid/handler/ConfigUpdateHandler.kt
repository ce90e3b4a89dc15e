/*
 * Refreshes the activityTabs server config when a page asks, then tells the page whether the fetch
 * worked.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.business.main.ui.model.SearchPlaceholderHolder
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridError
import com.weltatix.jike.hybrid.HybridHandler
import com.weltatix.jike.model.api.ConfigApi

/**
 * 更新服务器配置表
 */
class ConfigUpdateHandler(host: HybridBridge) : HybridHandler(host) {

    override fun handleAction(action: HybridAction) {
        ConfigApi.getConfigs("activityTabs")
                .doOnError {
                    // Failures are answered here, inside the stream, with code 0 and a fixed
                    // description, before the subscriber's error lambda runs.
                    host.dispatchAction(HybridAction.resolveError(action.callbackType(), HybridError.withCodeAndDescription(0, "update config error"), action.callbackContext()))
                }
                .subscribe({
                    host.dispatchAction(HybridAction.resolveSuccessResult(action.callbackType(), action.callbackContext()))
                    // This is posted only after the page has been given its success result, so bus
                    // subscribers hear of the refresh only when the fetch succeeded.
                    EventBusHelper.post(SearchPlaceholderHolder())
                }, {
                    // Already reported to the page in doOnError.
                })
    }
}
