/*
 * Shows a web page in a NestedScrollWebLayout that acts as both JS gate and web view host.
 * onAttach reads url and pageName from the arguments, createView builds the layout, initView
 * attaches a loading indicator driven by page-load events, and loadData opens the url. The
 * fragment stays registered on the event bus from onCreate to onDestroy, so OptionsMarker events
 * reapply the web options. Back first steps through the web history before the base class decides.
 */
package com.weltatix.jike.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.weltatix.jike.business.web.hybrid.JsGate
import com.weltatix.jike.business.web.ui.JikeWebView
import com.weltatix.jike.business.web.ui.NestedScrollWebLayout
import com.weltatix.jike.business.web.ui.WebViewHost
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.event.flag.OptionsMarker
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.widget.view.BallPulseView
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

open class WebFragment : BaseFragment(), JsGate, WebViewHost {

    companion object Factory {
        /**
         * The bundle should carry "url" and "pageName" strings, which onAttach reads back.
         */
        fun newInstance(bundle: Bundle): WebFragment {
            return WebFragment().apply {
                arguments = bundle
            }
        }
    }

    protected var webView: NestedScrollWebLayout? = null
        private set
    private var loadingView: BallPulseView? = null
    private var url: String? = null
    private var pageName: String? = null
    private var pageFinished: Boolean = false

    var pageFinishedCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // This runs before webView is reassigned, so on a first creation webView is null and
        // nothing is applied. On a recreated view, the options go to the previous layout.
        onEvent(OptionsMarker())
        return try {
            // Clearing loadingView makes initView install the load listener and a new indicator
            // for this fresh layout.
            loadingView = null
            webView = NestedScrollWebLayout(rgActivity, this, this)
            webView!!
        } catch (e: Exception) {
            // If building the web layout throws any exception, an empty FrameLayout is returned in
            // its place.
            FrameLayout(rgActivity)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        withArguments(ActionCallback {
            val args = it as Bundle
            url = args.getString("url")
            pageName = args.getString("pageName")
        })
    }

    override fun initView(view: View) {
        webView?.apply {
            if (loadingView == null) {
                setOnLoadListener(object : JikeWebView.PageLoadListener {
                    override fun onLoadStarted(pageUrl: String, isReload: Boolean) {
                        // The indicator only starts for loads that begin before the first page has
                        // finished. Later navigations run without it.
                        if (!pageFinished) loadingView?.start()
                    }

                    override fun onLoadFinished(pageUrl: String) {
                        pageFinished = true
                        loadingView?.stop()
                        pageFinishedCallback?.invoke()
                    }

                    override fun onProgress(progress: Int) {
                        // The indicator stops at 50 percent progress or more, which is usually
                        // before onLoadFinished arrives.
                        if (progress >= 50) loadingView?.stop()
                    }
                })
                // The indicator starts out gone. It is added through post, so it joins the layout
                // on a later message-queue turn rather than during initView.
                loadingView = BallPulseView(rgActivity).apply { setVisibleOrGone { false } }
                post {
                    addView(loadingView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dimensionPixelSize(R.dimen.ball_loading_height)))
                }
            }
        }
    }

    override fun loadContent() {
        // A missing url loads an empty string.
        webView?.loadUrl(url ?: "")
    }

    @Subscribe
    fun onEvent(marker: OptionsMarker) {
        webView?.applyOptions()
    }

    override fun loadData() {
        loadContent()
    }

    override fun getCurrentPageName(): String {
        return pageName ?: ""
    }

    override fun isKeepAlive(): Boolean {
        // When the web view has history, it goes back one page and returns true. Otherwise the
        // base class decides.
        return if (webView?.canGoBack() == true) {
            webView?.goBack()
            true
        } else {
            super.isKeepAlive()
        }
    }

    override fun setListVisibleToUser(visible: Boolean) {
        super.setListVisibleToUser(visible)
        webView?.setVisibleToUser(visible)
    }

    override fun isPageTrackingEnabled(): Boolean {
        return false
    }

    override fun isLoadOnVisible(): Boolean {
        return true
    }

}
