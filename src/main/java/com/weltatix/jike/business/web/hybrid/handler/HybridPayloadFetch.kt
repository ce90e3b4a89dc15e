package com.weltatix.jike.business.web.hybrid.handler

import androidx.annotation.Keep

/**
 * A request the page asks the app to send for it (with the app's session): GET unless method is
 * "POST"; valid with a url.
 */
@Keep
class HybridPayloadFetch(
        var url: String? = null,
        var method: String? = null,
        var headers: Map<String, String> = emptyMap(),
        var params: Map<String, Any> = emptyMap()
) {
    val isGet: Boolean
        get() = !"POST".equals(method, ignoreCase = true)

    val isValid: Boolean
        get() = !url.isNullOrEmpty()
}
