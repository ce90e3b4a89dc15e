/*
 * Handles the action by calling AccountApi.loginWithCachedUser; the payload is ignored and no
 * answer is dispatched to the page.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler
import com.weltatix.jike.model.api.AccountApi

class LogoutHandler(host: HybridBridge) : HybridHandler(host) {

    override fun handleAction(action: HybridAction) {
        AccountApi.loginWithCachedUser().subscribe()
    }

}
