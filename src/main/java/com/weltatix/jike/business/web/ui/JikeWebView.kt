package com.weltatix.jike.business.web.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.weltatix.jike.business.web.hybrid.JikeHybridWebView
import com.weltatix.jike.business.web.hybrid.JikeOpenHybridWebView
import com.weltatix.jike.business.web.hybrid.JsGate
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.android.sdk.attr.dip
import org.greenrobot.eventbus.Subscribe

/**
 * The app's web view: loads pages with the hybrid bridges ("JikeHybrid", "JikeOpenHybrid") attached,
 * hands jike://ui.jk links to its [WebViewHost] (through [WebUrlHandler]) and other non-http links to
 * the app's router, and reports loading, title and scrolling to its listeners. While no
 * [PageLoadListener] is set it shows a thin progress bar of its own, unless [isLoadingHidden].
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
open class JikeWebView(context: Context, private val host: WebViewHost?, private val jsGate: JsGate) : WebView(context) {

    interface PageLoadListener {
        fun onLoadStarted(url: String, isReload: Boolean)

        fun onLoadFinished(url: String)

        fun onProgress(progress: Int)

        fun onTitleReceived(title: String) {}
    }

    interface ScrollListener {
        fun onScroll(scrollX: Int, scrollY: Int)
    }

    private val urlHandler = WebUrlHandler(this, host)
    private var loadListener: PageLoadListener? = null
    private val scrollListeners = mutableListOf<ScrollListener>()
    private val atTopListeners = mutableListOf<(Boolean) -> Unit>()
    private var pageChangeAction: (() -> Unit)? = null
    private var lastPageUrl: String? = null
    private var atTop = true
    private var visibleToUser = true
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
        max = 100
        visibility = GONE
    }
    private val shadow = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0x22000000, 0))

    /**
     * Whether a shadow is drawn under the top edge while the page is scrolled.
     */
    var webViewShadowVisibility = true
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Whether the page is shown to the user (e.g. its tab is selected).
     */
    @get:JvmName("visibleToUser")
    val isVisibleToUser: Boolean
        get() = visibleToUser

    /**
     * Current zoom of the page (device pixels per CSS pixel).
     */
    @Suppress("DEPRECATION")
    val currentScale: Float
        get() = scale

    init {
        applyOptions()
        @Suppress("DEPRECATION")
        addView(progressBar, android.widget.AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dip(2), 0, 0))
        // Pages call window.JikeHybrid / window.JikeOpenHybrid.nativeDispatch(json)
        addJavascriptInterface(JikeHybridWebView(this) { jsGate.allowJs() && host?.isHostEnabled() != false }, "JikeHybrid")
        addJavascriptInterface(JikeOpenHybridWebView(this) { jsGate.allowJs() }, "JikeOpenHybrid")
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return handleUrl(request.url.toString())
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleUrl(url)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                val isReload = url == lastPageUrl || isInHistory(url)
                if (lastPageUrl != null && url != lastPageUrl) {
                    pageChangeAction?.invoke()
                }
                lastPageUrl = url
                progressBar.visibility = if (loadListener == null && !isLoadingHidden()) VISIBLE else GONE
                loadListener?.onLoadStarted(url, isReload)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                progressBar.visibility = GONE
                loadListener?.onLoadFinished(url)
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                loadListener?.onProgress(newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                loadListener?.onTitleReceived(title ?: "")
            }
        }
    }

    private fun handleUrl(url: String): Boolean {
        if (urlHandler.handleUrl(url)) {
            return true
        }
        val scheme = Uri.parse(url).scheme
        if (scheme.equals("http", true) || scheme.equals("https", true)) {
            return false
        }
        // jike://, sms:, market: ... are opened by the app's router
        Navigator.openUrl(context, url)
        return true
    }

    private fun isInHistory(url: String): Boolean {
        val list = copyBackForwardList()
        return (0 until list.currentIndex).any { list.getItemAtIndex(it)?.url == url }
    }

    /**
     * (Re)applies the settings pages rely on.
     */
    fun applyOptions() {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            textZoom = 100
        }
    }

    /**
     * Whether the view's own progress bar stays hidden (the host shows its own indicator).
     */
    open fun isLoadingHidden(): Boolean = false

    fun setOnLoadListener(listener: PageLoadListener?) {
        loadListener = listener
    }

    fun addScrollListener(listener: ScrollListener) {
        scrollListeners.add(listener)
    }

    fun removeScrollListener(listener: ScrollListener) {
        scrollListeners.remove(listener)
    }

    fun addAtTopListener(listener: (Boolean) -> Unit) {
        atTopListeners.add(listener)
    }

    fun isAtTop(): Boolean = scrollY <= 0

    fun setVisibleToUser(visible: Boolean) {
        visibleToUser = visible
        if (visible) onResume() else onPause()
    }

    /**
     * Runs [action] each time the view moves on to another page.
     */
    fun setOnPageChangeAction(action: () -> Unit) {
        pageChangeAction = action
    }

    fun setSupportLongPress(enabled: Boolean) {
        isLongClickable = enabled
        setOnLongClickListener { !enabled }
    }

    /**
     * Back goes to the previous page of the history, or closes the page through the host.
     */
    fun onBackPressed() {
        if (canGoBack()) {
            goBack()
        } else {
            host?.closeWebView()
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListeners.toList().forEach { it.onScroll(l, t) }
        val nowAtTop = isAtTop()
        if (nowAtTop != atTop) {
            atTop = nowAtTop
            atTopListeners.toList().forEach { it(nowAtTop) }
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (webViewShadowVisibility && scrollY > 0) {
            shadow.setBounds(scrollX, scrollY, scrollX + width, scrollY + context.dip(4))
            shadow.draw(canvas)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBusHelper.register(this)
    }

    override fun onDetachedFromWindow() {
        EventBusHelper.unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * A new account (login, logout) reloads the page, so it sees the new session.
     */
    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        if (event.changed && url != null) {
            Logger.withTag("Hybrid").info("user changed, reload %s", url ?: "")
            reload()
        }
    }
}
