/*
 * Handles open API calls from a page. The action's meta and payload are converted and checked, a
 * URL is built from the payload's resources and action, and HybridRequester sends the request and
 * dispatches success or error to the page's callback.
 */
package com.weltatix.jike.business.web.hybrid.open

import android.net.Uri
import com.weltatix.jike.business.web.hybrid.HybridRequester
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler
import com.weltatix.jike.hybrid.open.OpenHybridActionMeta
import com.weltatix.jike.hybrid.open.OpenHybridPayloadOpenApi

/**
 * 开源 hybrid api 调用查询
 */
class OpenActionHandler(host: HybridBridge) : HybridHandler(host) {

    companion object {
        /**
         * Header names used to send the calling page URL, the app id and the SDK version to the
         * open API.
         */
        private const val OPEN_ORIGIN = "jike-open-origin"
        private const val OPEN_APP_ID = "jike-open-app-id"
        private const val OPEN_SDK_VERSION = "jike-open-sdk-version"
    }

    override fun handleAction(action: HybridAction) {
        val meta = JsonUtil.convert(action.meta, OpenHybridActionMeta::class.java)
        val api = JsonUtil.convert(action.payload, OpenHybridPayloadOpenApi::class.java)
        // Actions without a callback stop here, so for this handler HybridRequester's callback
        // filter always passes.
        if (!action.hasCallback() || meta == null || api == null || api.isInvalid) {
            Logger.tagged("Hybrid")
                    .error("invalid action")
            return
        }

        val url = Uri.parse("https://open.api.example/1.0/")
                .buildUpon()
                .appendPath(api.resources)
                .apply {
                    api.action?.also { appendPath(it) }
                }
                .toString()
        // Missing app id and SDK version are sent as empty header values.
        HybridRequester.request(url,
                isGet = api.isGet,
                headers = hashMapOf(OPEN_ORIGIN to host.pageUrl, OPEN_APP_ID to meta.openAppId.orEmpty(), OPEN_SDK_VERSION to meta.sdkVersion.orEmpty()),
                params = api.params,
                action = action,
                host = host).subscribe({ }, { })
    }
}
