/*
 * Answers a page's request for the current user from the open API. After checking for a callback
 * and meta, it requests users/me with the page URL and app id as headers. It passes the response
 * through the data transformer, takes its user, and sends that user wrapped in a payload to the
 * callback. Any failure logs and sends an error callback.
 */
package com.weltatix.jike.business.web.hybrid.open

import android.net.Uri
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler
import com.weltatix.jike.hybrid.open.OpenHybridActionMeta
import com.weltatix.jike.hybrid.open.OpenHybridUserInfoPayload
import com.weltatix.jike.hybrid.open.data.response.UserResponse
import com.weltatix.jike.network.RequestFactory

/**
 * 开源 hybrid 用户接口调用查询
 */
class UserInfoActionHandler(host: HybridBridge) : HybridHandler(host) {

    override fun handleAction(action: HybridAction) {
        val meta = JsonUtil.convert(action.meta, OpenHybridActionMeta::class.java)
        if (!action.hasCallback() || meta == null) {
            Logger.tagged("Hybrid")
                    .error("invalid action")
            return
        }

        val url = Uri.parse("https://open.api.example/1.0/")
                .buildUpon()
                .appendPath("users")
                .appendPath("me")
                .toString()
        RequestFactory.jsonRequest(UserResponse::class.java)
                .reset()
                .addHeaders(mapOf("jike-open-origin" to host.pageUrl, "jike-open-app-id" to meta.openAppId))
                .request(url)
                .compose(RxUtils.dataTransformer())
                .map { it.user }
                .doOnNext {
                    host.dispatchAction(HybridAction.resolveSuccessPayload(action.callbackType(), OpenHybridUserInfoPayload(it), action.callbackContext()))
                }
                .subscribe({}, {
                    Logger.tagged("Hybrid")
                            .error("user info request failed")
                    host.dispatchAction(HybridAction.resolveError(action.callbackType(), null, action.callbackContext()))
                })
    }
}
