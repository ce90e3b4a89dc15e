/*
 * Web container callbacks with defaults: always enabled, toasts through Toaster, reloads the given
 * view and ignores close requests.
 */
package com.weltatix.jike.business.web.ui

import android.webkit.WebView
import com.weltatix.jike.core.toast.Toaster

/**
 * 对于 Web 的抽象
 */
interface WebViewHost {

    fun isHostEnabled(): Boolean = true

    fun showToast(message: String, duration: Int) {
        Toaster.showToast(message, duration)
    }

    fun reloadWebView(webView: WebView) {
        webView.reload()
    }

    fun closeWebView() {
        // 不做任何事情
    }
}
