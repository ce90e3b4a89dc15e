/*
 * Sends an HTTP request for a page action and reports the result back to the page. The request is
 * built on a reset JSON request, sent as GET or otherwise, and each value or error becomes a
 * callback action dispatched to the host.
 */
package com.weltatix.jike.business.web.hybrid

import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridError
import com.weltatix.jike.network.RequestFactory
import com.weltatix.jike.network.ex.HttpException
import io.reactivex.Observable

object HybridRequester {

    fun request(
            url: String, isGet: Boolean = true, headers: Map<String, String>, params: Map<String, Any>,
            cacheable: Boolean = true, action: HybridAction, host: HybridBridge
    ): Observable<Any> {
        return RequestFactory.jsonRequest(Any::class.java)
                .reset()
                .setCacheable(cacheable)
                .addHeaders(headers)
                .setParams(params)
                .run { if (isGet) request(url) else fetch(url) }
                .filter { action.hasCallback() }
                .doOnNext { host.dispatchAction(HybridAction.resolveSuccessResult(action.callbackType(), it, action.callbackContext())) }
                .doOnError {
                    if (action.hasCallback()) {
                        val error = HybridError()
                        // Only HttpException supplies a status code. Any other error leaves the
                        // code at its HybridError default and carries just the message.
                        if (it is HttpException) {
                            error.code = it.statusCode
                        }
                        error.description = it.message
                        host.dispatchAction(HybridAction.resolveError(action.callbackType(), error, action.callbackContext()))
                    }
                }
    }
}
