/*
 * Backs a ScrollTarget with a JikeWebView. The offset comes from the view's vertical scroll
 * position, and the top state comes from its visibility-to-user flag.
 */
package com.weltatix.jike.business.scroll.target

import com.weltatix.jike.business.web.ui.JikeWebView

class WebScrollTarget(private val webView: JikeWebView) : BaseScrollTarget(webView) {

    private var scrollListener: JikeWebView.ScrollListener? = null

    override fun isAtTop(): Boolean {
        return webView.isVisibleToUser
    }

    override fun getScrollOffset(): Int {
        return webView.scrollY
    }

    override fun addScrollListener(listener: () -> Unit) {
        // Each call replaces the previous wrapped listener, so at most one listener added here is
        // registered on the web view at a time.
        clearScrollListener()
        scrollListener = object : JikeWebView.ScrollListener {
            override fun onScroll(dx: Int, dy: Int) {
                listener()
            }
        }
        webView.addScrollListener(scrollListener!!)
    }

    override fun clearScrollListener() {
        scrollListener?.let {
            webView.removeScrollListener(it)
            scrollListener = null
        }
    }

    override fun addAtTopListener(listener: (visible: Boolean) -> Unit) {
        webView.addAtTopListener(listener)
    }

    override fun removeScrollListener(listener: () -> Unit) {

    }
}
