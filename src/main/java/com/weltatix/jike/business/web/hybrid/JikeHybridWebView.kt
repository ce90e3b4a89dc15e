/*
 * Bridge exposed to page scripts as JikeHybrid. It registers the Jike handler set when it is
 * created.
 */
package com.weltatix.jike.business.web.hybrid

import android.webkit.WebView
import com.weltatix.jike.hybrid.JikeHybridRegistry

class JikeHybridWebView(
        webView: WebView,
        jsCondition: () -> Boolean) : JsHybridWebView(webView, jsCondition) {
    init {
        JikeHybridRegistry.registerJikeHandlers(this)
    }

    override fun getJsInterfaceName(): String {
        return "JikeHybrid"
    }
}
