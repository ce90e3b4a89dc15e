/*
 * Bridge exposed to page scripts as JikeOpenHybrid. It registers the open handler set when it is
 * created.
 */
package com.weltatix.jike.business.web.hybrid

import android.webkit.WebView
import com.weltatix.jike.hybrid.OpenHybridRegistry

class JikeOpenHybridWebView(
        webView: WebView,
        jsCondition: () -> Boolean) : JsHybridWebView(webView, jsCondition) {
    init {
        OpenHybridRegistry.registerOpenHandlers(this)
    }

    override fun getJsInterfaceName(): String {
        return "JikeOpenHybrid"
    }
}
