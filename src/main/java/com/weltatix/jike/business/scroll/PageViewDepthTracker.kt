/*
 * Reports how long a list or web page was viewed and how deep it was scrolled. Each session sends
 * its duration, screen count and any extra parameters as one page_view_depth event.
 */
package com.weltatix.jike.business.scroll

import com.weltatix.jike.business.scroll.target.RecyclerScrollTarget
import com.weltatix.jike.business.scroll.target.WebScrollTarget
import com.weltatix.jike.business.web.ui.JikeWebView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.view.LoadMoreRecyclerView

class PageViewDepthTracker : PageTracker {
    private var extraParams: Map<String, Any?>? = null
    /**
     * Set when a session starts; report measures from it.
     */
    private var startTimeMillis: Long = 0

    constructor(rv: LoadMoreRecyclerView<*>) : super(RecyclerScrollTarget(rv))

    constructor(webView: JikeWebView) : super(WebScrollTarget(webView))

    fun setExtraParams(extraParams: Map<String, Any?>?) {
        this.extraParams = extraParams
    }

    override fun onStart() {
        startTimeMillis = System.currentTimeMillis()
    }

    override fun report() {
        // Duration is whole seconds by integer division: 12,345 ms gives 12.
        val params = mutableMapOf<String, Any?>(
                "page_view_duration" to (System.currentTimeMillis() - startTimeMillis) / 1000,
                "page_view_screens" to screenRatio)
        // Extra parameters are added last, so a key of the same name replaces the built-in value.
        extraParams?.let { params.putAll(it) }
        ServiceHub.statService.trackClickArgs(PageTrack.of("page_view_depth", pageKey)
                .addParams(params))
    }

    companion object {

        /**
         * 追踪页面浏览深度
         *
         * @param rv      可滚动的列表
         * @param extraId 上报时附带的 extra_id
         */
        fun trackRecyclerView(rv: LoadMoreRecyclerView<*>,
                              extraId: String?) {
            // The extra_id entry is kept even when extraId is null.
            PageViewDepthTracker(rv).setExtraParams(mapOf("extra_id" to extraId))
        }

        fun trackWebView(webView: JikeWebView,
                         extraId: String?) {
            PageViewDepthTracker(webView).setExtraParams(mapOf("extra_id" to extraId))
        }
    }
}
