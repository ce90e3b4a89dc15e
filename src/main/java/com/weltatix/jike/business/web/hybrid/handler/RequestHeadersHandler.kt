/*
 * Gives a web page the common request headers plus the current access token. When the payload asks
 * for forceRefresh, the current user is fetched first, and the headers are sent from doFinally
 * whether that fetch succeeds or fails.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.network.CommonHeaders
import com.weltatix.jike.network.token.TokenStore

/**
 * 获取公共请求头和 Access Token
 */
class RequestHeadersHandler(host: HybridBridge) : HybridHandler(host) {
    override fun handleAction(action: HybridAction) {
        val payload = JsonUtil.convert(action.payload, HybridPayloadRequestHeaders::class.java)
        if (payload == null) {
            Logger.withTag("Hybrid").e("invalid payload")
            return
        }
        // A null forceRefresh counts as false.
        if (payload.forceRefresh == true) {
            val disposable = AccountApi.fetchCurrentUser()
                    .doFinally { sendHeaders(action) }
                    .subscribe({}, { Logger.withTag("Hybrid").e("fetch current user failed") })
            // Returning here keeps sendHeaders from running twice, since doFinally will call it.
            if (disposable != null) {
                return
            }
        }
        sendHeaders(action)
    }

    private fun sendHeaders(action: HybridAction) {
        val headers = CommonHeaders.getHeaders().apply {
            // The token is added under x-jike-access-token to the map that CommonHeaders returns.
            put("x-jike-access-token", TokenStore.accessToken)
        }
        host.dispatchAction(HybridAction.resolveSuccessPayload(action.callbackType(), headers, action.callbackContext()))
    }
}
