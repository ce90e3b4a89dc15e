package com.weltatix.jike.business.web.ui

import android.net.Uri
import android.webkit.WebView
import com.weltatix.jike.core.util.Nulls

class WebUrlHandler(private val webView: WebView, private val host: WebViewHost?) {

    /**
     * 处理 jike:// 之类的 URL 链接
     *
     * @return URL 是否属于此类链接
     */
    fun handleUrl(url: String): Boolean {
        // With a null or disabled host, the URL is reported as not handled.
        if (host?.isHostEnabled() != true) {
            return false
        }
        val urlOrEmpty = Nulls.stringOrEmpty(url)
        if (!urlOrEmpty.startsWith("jike://ui.jk")) {
            return false
        }
        val uri = Uri.parse(url)
        // Paths are matched exactly, so any other path under the prefix returns false.
        return when (uri.path) {
            "/webView/retry" -> {
                host.reloadWebView(webView)
                true
            }
            "/webView/close" -> {
                host.closeWebView()
                true
            }
            "/toast/show" -> {
                // A missing or non-numeric duration becomes 0.
                val duration = uri.getQueryParameter("duration")?.toIntOrNull() ?: 0
                val message = Nulls.stringOrEmpty(uri.getQueryParameter("message"))
                host.showToast(message, duration)
                true
            }
            else -> false
        }
    }
}
