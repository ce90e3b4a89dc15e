/*
 * Shows a web page inside a WebView with a toolbar and an animated progress bar, and adds a bottom
 * action bar for a Message when one is passed in. checkIntent resolves the page URL and builds the
 * WebUiController; setupContent then wires the load, scroll, keyboard and page-change listeners,
 * copies cookies from ApiClients.cookieStore into CookieManager, and loads the page. The load
 * listener only raises targetProgress, and progressRunnable moves displayProgress toward it in
 * small steps on the UI thread. The remaining overrides are callbacks that the WebView and hybrid
 * layer use to change the header, footer, back handling and reloads, or to close the page. They
 * also hold the ReadTask for mark-read tracking and react to PageUrl and MessageEvent bus events.
 */
package com.weltatix.jike.business.web.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.feed.ui.card.action.MessageAbility
import com.weltatix.jike.business.feed.ui.card.action.MessageCard
import com.weltatix.jike.business.markread.MarkReadHandler
import com.weltatix.jike.business.markread.ReadHost
import com.weltatix.jike.business.markread.task.ReadTask
import com.weltatix.jike.business.web.model.PageOptions
import com.weltatix.jike.business.web.model.PageUrl
import com.weltatix.jike.business.web.hybrid.JsGate
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.event.MessageEvent
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.UriUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.network.dns.ApiClients
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.view.keyboard.KeyboardObserver
import com.weltatix.jike.view.widget.BottomSlideLayout
import com.weltatix.jike.view.widget.ViewAnimUtils.fadeOut
import com.weltatix.jike.view.widget.action.ActionLayoutStub
import com.weltatix.jike.view.widget.action.ActionLayoutWebPresenter
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.BallPulseView
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.graphics.isLight
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import java.net.HttpCookie
import java.net.MalformedURLException
import java.net.URI
import java.net.URL
import java.util.concurrent.TimeUnit

class WebActivity : ViewCacheActivity(), ReadHost, JsGate, WebUiHost {
    /**
     * Each run adds min(target - display, 2) to displayProgress, so display 40 and target 45 shows
     * 42, 44, then 45. On reaching 100 the bar fades out, the toolbar shadow returns and both
     * counters go back to 0, which stops further reposting.
     */
    private val progressRunnable: Runnable = Runnable {
        displayProgress += Math.min(targetProgress - displayProgress, 2)
        pbLoading.progress = displayProgress

        if (displayProgress == 100) {
            fadeOut(pbLoading)
            ivToolbarShadow.visibility = View.VISIBLE
            resetLoadingState()
        }
        // Reposts itself only while the target is still ahead of the displayed value.
        postProgressUpdate()
    }

    @BindView(R.id.lay_container)
    lateinit var layContainer: ViewGroup

    @BindView(R.id.iv_back)
    lateinit var ivBack: ImageView

    @BindView(R.id.iv_toolbar_shadow)
    lateinit var ivToolbarShadow: View
    /**
     * The resolved page address; every later load, cookie lookup and host check depends on it
     * being non-null.
     */
    private var url: URL? = null
    /**
     * Latest progress reported by the WebView, from 0 to 100.
     */
    private var targetProgress: Int = 0
    /**
     * Value currently drawn on pbLoading; it trails targetProgress by at most one animation step.
     */
    private var displayProgress: Int = 0
    @BindView(R.id.pb_loading)
    lateinit var pbLoading: ProgressBar
    @BindView(R.id.lay_action)
    lateinit var layAction: ActionLayoutStub
    @BindView(R.id.lay_bottom_bar)
    lateinit var layBottomBar: BottomSlideLayout
    /**
     * Created in checkIntent; its param decides share icon visibility, back-press hooking and
     * header icon color.
     */
    private var hybridHandler: WebUiController? = null
    private var shareMenuItem: MenuItem? = null
    private var timerDisposable: Disposable? = null
    /**
     * Stays false until the first onLoadFinished. Until then onProgress never starts the bar
     * animation and onLoadStarted does not reset it.
     */
    private var pageLoaded: Boolean = false
    @BindView(R.id.loading_view)
    lateinit var loadingView: BallPulseView
    private var message: Message? = null
    private var pageTracker: WebProgressTracker? = null
    private var task: ReadTask? = null
    /**
     * Created lazily by getOrCreateWebView and nulled nowhere, so it stays the same instance for
     * the activity's lifetime.
     */
    private var webView: JikeWebView? = null

    // reachable before logging in (login, guide and web pages)
    override fun requiresLogin() = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_web
    }

    /**
     * The first call adds the view to layContainer and then reads its layoutParams. The cast
     * assumes the container hands out MarginLayoutParams, and the top margin leaves room for the
     * action bar.
     */
    private fun getOrCreateWebView(): JikeWebView {
        webView?.let { return it }
        webView = JikeWebView(this, this, this).apply {
            layContainer.addView(this)

            layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = DisplayUtil.actionBarSize
            }
        }
        return webView!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.register(this)
    }

    /**
     * The URL comes from the message link first, then the "url" extra, then the intent data when
     * that is an http URL. A malformed result shows a toast, finishes the activity and returns
     * false.
     */
    override fun checkIntent(intent: Intent): Boolean {
        message = Navigator.getMessageExtra(intent)
        pageTracker = WebProgressTracker(message)

        val urlString: String? = message?.linkUrlWithPageName ?: getIntent().getStringExtra("url")
        ?: getIntent().dataString.takeIf { it != null && UriUtils.isHttpUrl(it) }
        try {
            url = URL(urlString)
        } catch (e: MalformedURLException) {
            Logger.debug(e.toString())

            Toaster.showText("链接解析错误")
            finish()
            return false
        }

        // Falls back to the resolved URL string when no "originUrl" extra was passed.
        val originUrl: Uri = getIntent()
                .getParcelableExtra("originUrl")
                ?: Uri.parse(urlString)

        hybridHandler = WebUiController(this, originUrl)
        return true
    }

    /**
     * Only with the "needInvisible" extra: the content is hidden, and after 10 seconds the page
     * finishes and posts PageOptions(false) with the URL as title. onEvent(PageUrl) cancels this
     * timer.
     */
    private fun scheduleAutoFinish() {
        if (intent.getBooleanExtra("needInvisible", false)) {
            ContextUtils.getContentView(this).visibility = View.INVISIBLE
            val timeout = Observable.timer(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .doOnNext {
                        finish()
                        val data = PageOptions(false)
                        data.title = url?.toString()
                        EventBusHelper.post(data)
                    }
            timerDisposable = timeout.bindLifecycle(this).subscribe()
        }
    }

    override fun shouldFitDecorView(): Boolean {
        return intent.getBooleanExtra("needInvisible", false)
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        // Both views are pushed below the status bar. This call also creates the WebView if it
        // does not exist yet.
        StatusBarUtils.setContentTopMargin(getOrCreateWebView())
        StatusBarUtils.setContentTopMargin(pbLoading)
    }

    override fun setupContent() {
        scheduleAutoFinish()

        // Scaling the bar vertically makes it thinner.
        pbLoading.scaleY = 0.4f
        title = ""

        // The action card, bottom bar and back button are set up only when a message was passed
        // in.
        message?.apply {
            layAction.setHost(object : MessageCard(this@WebActivity, this@WebActivity) {
                override fun getMessage(): Message {
                    return this@apply
                }

                override fun refresh() {
                    // The activity is sent as the event sender so that its own
                    // onEvent(MessageEvent) ignores the echo.
                    EventBusHelper.post(MessageEvent(this@apply, this@WebActivity))
                }
            })

            ActionLayoutWebPresenter.WebPresenterFactory.attach(layAction)
            layBottomBar.visibility = View.VISIBLE
            // Clicks pass only while canGoBack is true. The button starts disabled and is
            // re-enabled in onLoadFinished.
            RxView.clicks(ivBack)
                    .filter { canGoBack(null) }
                    .bindLifecycle(this@WebActivity)
                    .subscribe { goBackOrReloadPage() }
            TouchFeedback.attachTouchFeedback(ivBack, ScaleTouchFeedback())
            setBackButtonEnabled(false)
            bindMessage(this)
        }

        getOrCreateWebView().setOnLoadListener(object : JikeWebView.PageLoadListener {
            override fun onProgress(progress: Int) {
                // The ball loader stops once half the page has loaded, or at the latest in
                // onLoadFinished.
                if (progress >= 50) {
                    loadingView.stop()
                }
                val oldProgress = targetProgress
                targetProgress = progress

                // resume the progress animation if it had already caught up with the previous target
                if (pageLoaded && oldProgress == displayProgress) {
                    postProgressUpdate()
                }
            }

            override fun onTitleReceived(title: String) {
                supportActionBar?.title = title
            }

            override fun onLoadStarted(url: String, hitHistory: Boolean) {
                // On later navigations the bar is reset to 0 and shown again, and the shadow is
                // hidden until the load reaches 100.
                if (pageLoaded) {
                    resetLoadingState()
                    pbLoading.visibility = View.VISIBLE
                    ivToolbarShadow.visibility = View.GONE
                }

                // Without a param the share icon defaults to visible, and it is hidden for pages
                // served from history.
                val displayHeaderShareIcon = hybridHandler?.param?.displayHeaderShareIcon() ?: true
                shareMenuItem?.isVisible = displayHeaderShareIcon && !hitHistory
            }

            override fun onLoadFinished(url: String) {
                setBackButtonEnabled(canGoBack(url))
                pageLoaded = true

                loadingView.stop()
            }
        })
        window.setFormat(PixelFormat.TRANSLUCENT)

        // Cookies are copied before loadPageUrl so the first request already carries them.
        setupCookies()
        loadPageUrl()

        loadingView.start()

        val keyboardObserver = KeyboardObserver(this)
        // While the keyboard is shown, the container is padded by the keyboard height and painted
        // white. On hide, the transparent background is restored 50 ms later.
        keyboardObserver.addKeyboardToggleListener { shown, height ->
            layContainer.setPadding(layContainer.paddingLeft, layContainer.paddingTop, layContainer.paddingRight, if (shown) height else 0)

            if (shown) {
                layContainer.setBackgroundColor(color(R.color.white))
            } else {
                layContainer.postDelayed({
                    layContainer.setBackgroundColor(Color.TRANSPARENT)
                }, 50)
            }
            // With a message, the bottom bar is hidden while the keyboard is shown and slides back
            // once it closes.
            message?.let {
                if (shown) {
                    layBottomBar.visibility = View.GONE
                }
                layBottomBar.setShown(!shown)
            }
        }

        getOrCreateWebView().addScrollListener(object : JikeWebView.ScrollListener {
            override fun onScroll(scrollX: Int, scrollY: Int) {
                // Scrolling slides the bottom bar only while the keyboard is closed.
                if (message != null && !keyboardObserver.isKeyboardShown) {
                    layBottomBar.slide(scrollY)
                }

                val webView = this@WebActivity.webView
                if (webView != null && pageTracker != null) {
                    webView.run {
                        // Reports the viewport bottom against the scaled content height. For
                        // example, scrollY 1200 plus height 800 gives 2000 out of 2500 at scale
                        // 1.0.
                        pageTracker!!.updateProgress(this.scrollY + height, (contentHeight * currentScale).toInt())
                    }
                }
            }
        })
        // Any in-page navigation counts as finishing the tracked page.
        getOrCreateWebView().setOnPageChangeAction {
            pageTracker?.markCompleted()
        }
    }

    /**
     * 设置 Toolbar
     */
    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        // Tinted with getIconColor, so a hybrid param's custom foreground color applies from the
        // start.
        toolbar.navigationIcon = DrawableUtils.getTintedDrawable(this, R.drawable.ic_navbar_close, getIconColor())
        // Any tap on the toolbar scrolls the page back to the top.
        RxView.clicks(toolbar).bindLifecycle(this).subscribe { onToolbarTap(null) }
    }

    override fun onResume() {
        super.onResume()
        // Cookie syncing runs only between onResume and onPause.
        CookieSyncManager.getInstance().startSync()
        // Passes this activity as the ReadHost; the read handler stores its task through setTask
        // and clears it with clearTask.
        MarkReadHandler.lazyInstance.markRead(this, message)
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        CookieSyncManager.getInstance().stopSync()
        MarkReadHandler.lazyInstance.finishTask(this)
        webView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)

        // The view is detached from its parent before destroy(), and any exception thrown there is
        // logged instead of propagated.
        webView?.apply {
            layContainer.removeView(this)
            removeAllViews()
            try {
                destroy()
            } catch (e: Exception) {
                Logger.error(e)
            }
        }

        // Reading progress is reported once, after the WebView is torn down.
        pageTracker?.reportProgress()
    }

    override fun onToolbarTap(callback: PageSmoothScroller.ScrollCallback?) {
        getOrCreateWebView().scrollTo(0, 0)
    }

    private fun loadPageUrl() {
        val urlString = url?.toString() ?: return
        Logger.info("load url: %s", urlString)
        getOrCreateWebView().loadUrl(urlString)
        hybridHandler?.applyToHost()
        try {
            URL(urlString).host
        } catch (e: MalformedURLException) {
            Logger.debug(e.toString())
        }
    }

    /**
     * A disabled button stays visible at half opacity.
     */
    private fun setBackButtonEnabled(enabled: Boolean) {
        ivBack.isEnabled = enabled
        ivBack.alpha = if (enabled) 1f else 0.5f
    }

    /**
     * When back presses are not hooked, it walks back through history, or finish()es instead of
     * calling super when state is already saved. When they are hooked, the press goes to the
     * WebView.
     */
    public override fun onBackPressed() {
        if (isSwipeEnabled()) {
            if (canGoBack(null)) {
                goBackOrReloadPage()
            } else if (isStateSaved())
                finish()
            else
                super.onBackPressed()
        } else {
            webView?.onBackPressed()
        }
    }

    /**
     * Returns false when there is no WebView or URL yet. It checks the given URL or, if that is
     * empty, the WebView's current one, and pages on that host never count as able to go back.
     */
    private fun canGoBack(url: String?): Boolean {
        val myWebView = webView?.takeIf { this.url != null } ?: return false
        val myUrl = url.takeIf { !it.isNullOrEmpty() } ?: myWebView.url ?: ""

        if (myUrl.contains("medium.host.example")) return false
        return myWebView.canGoBack()
    }

    /**
     * On pages of the same host that canGoBack excludes, the current URL is loaded again instead
     * of going back.
     */
    private fun goBackOrReloadPage() {
        val myWebView = webView ?: return
        val url = myWebView.url?.toString() ?: ""

        if (url.contains("medium.host.example")) {
            myWebView.loadUrl(webView!!.url.toString())
        } else {
            myWebView.goBack()
        }
    }

    /**
     * Swipe-to-close is off whenever the hybrid param hooks the back press.
     */
    override fun isSwipeEnabled(): Boolean {
        return !(hybridHandler?.param?.hookBackPress() ?: false)
    }

    /**
     * Acts only when the incoming message equals the current one. It merges the new fields into
     * the current object and refreshes the action layout.
     */
    private fun bindMessage(message: Message?) {
        val current = this.message
        if (message != null && current != null && message == current) {
            current.updateSelf(message)
            layAction.setData(MessageAbility(current))
        }
    }

    override fun setTask(task: ReadTask) {
        this.task = task
    }

    override fun getTask(): ReadTask? {
        return task
    }

    override fun clearTask() {
        task = null
    }

    /**
     * The animation ticks every 5 ms and stops once displayProgress catches up.
     */
    private fun postProgressUpdate() {
        if (targetProgress > displayProgress) {
            postActionDelayed(progressRunnable, 5)
        }
    }

    /**
     * Clears the pending tick before zeroing, so no stale tick can advance the new load.
     */
    private fun resetLoadingState() {
        removeRunnable(progressRunnable)
        pbLoading.progress = 0
        targetProgress = 0
        displayProgress = 0
    }

    /**
     * Third-party cookies are accepted before the URL check, so this happens even without a page.
     * Only cookies stored for the page URL itself are copied, as
     * "name=value;path=...;domain=...;". A failed lookup or a failed cookie is skipped, and
     * flush() writes the result.
     */
    private fun setupCookies() {
        CookieManager.getInstance().apply {
            this.setAcceptCookie(true)
            this.setAcceptThirdPartyCookies(getOrCreateWebView(), true)
        }
        url ?: return
        val urls = url?.run {
            listOf(toString())
        }

        urls?.forEach { url ->
            val cookies: List<HttpCookie>? = try {
                ApiClients.cookieStore.get(URI.create(url))
            } catch (e: Exception) {
                null
            }
            if (cookies == null) return@forEach
            for (cookie in cookies) {
                try {
                    val cookieString = String.format("%s=%s;path=%s;domain=%s;", cookie.name,
                            cookie.value, cookie.path, cookie.domain)

                    CookieManager.getInstance().setCookie(url, cookieString)
                } catch (ignored: Exception) {
                }

            }
        }
        CookieManager.getInstance().flush()
    }

    /**
     * Debuggable builds and beta users allow any URL. Everyone else needs an https URL whose host
     * is one of the two listed domains or a subdomain of them.
     */
    override fun isHostEnabled(): Boolean {
        val url = this.url ?: return false

        if (!SystemUtil.isDebuggable && !DisplayUtil.isBetaUser) {
            if (!UriUtils.isHttpUrl(url.toString())) return false

            val uri = Uri.parse(url.toString())
            val scheme = uri.scheme
            val host = uri.host ?: return false

            return "https".equals(scheme, ignoreCase = true) && (isDomainOrSubdomain(host, "host.example") || isDomainOrSubdomain(host, "company.example"))
        }
        return true
    }

    /**
     * The leading dot is required, so "a.host.example" matches "host.example" but "xhost.example"
     * does not.
     */
    private fun isDomainOrSubdomain(host: String, domain: String): Boolean {
        return host.equals(domain, ignoreCase = true) || host.endsWith(".$domain", ignoreCase = true)
    }

    /**
     * Hiding the header also removes the WebView's top margin so the page fills the space.
     */
    override fun setHeaderVisibility(visibility: Int) {
        if (mToolbar != null) {
            mToolbar!!.visibility = visibility
        }

        StatusBarUtils.setStatusBarAssistVisible(this, visibility == View.VISIBLE)
        if (visibility != View.VISIBLE) {
            // make webview fit content
            getOrCreateWebView().apply {
                this.layoutParams = (this.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    this.topMargin = 0
                }
            }
        }
    }

    override fun setFooterVisibility(visibility: Int) {
        if (message != null) {
            layBottomBar.visibility = visibility
        }
    }

    /**
     * The toolbar title, close icon, share item and status bar text all take the same color.
     */
    override fun setHeaderForegroundColor(color: Int) {
        if (mToolbar != null) {
            mToolbar?.setTitleTextColor(color)
            mToolbar?.navigationIcon = DrawableUtils.getTintedDrawable(this, R.drawable.ic_navbar_close, color)
        }
        shareMenuItem?.let { item ->
            tintMenuItem(item, color)
        }
        StatusBarUtils.updateStatusBarTextColor(this, color)
    }

    override fun setHeaderBackgroundColor(color: Int) {
        if (mToolbar != null) {
            mToolbar?.setBackgroundColor(color)
        }
        StatusBarUtils.setStatusBarColor(this, color)
        // The status bar switches to dark mode when the background color is light.
        StatusBarUtils.setStatusBarDarkMode(this, color.isLight)
    }

    override fun setPanBackEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    override fun setLongPressEnabled(enabled: Boolean) {
        getOrCreateWebView().setSupportLongPress(enabled)
    }

    override fun setHeaderShareIconVisible(visible: Boolean) {
        shareMenuItem?.isVisible = visible
    }

    override fun reloadContent() {
        getOrCreateWebView().reload()
    }

    override fun closeWebView() {
        finish()
    }

    /**
     * The passed view is ignored, and the activity's own URL is loaded again.
     */
    override fun reloadWebView(webView: WebView) {
        loadPageUrl()
    }

    override fun setShadowVisible(visible: Boolean) {
        webView?.webViewShadowVisibility = visible
    }

    /**
     * A custom header foreground color from the hybrid param takes precedence over the base class
     * color.
     */
    override fun getIconColor(): Int {
        val param = hybridHandler?.param
        return if (param?.hasCustomHeaderForegroundColor() == true) {
            param.headerForegroundColor()
        } else {
            super.getIconColor()
        }
    }

    /**
     * The page has reported its URL: the auto-finish timer is cancelled, the content is shown and
     * PageOptions(true) is posted.
     */
    @Subscribe
    fun onEvent(event: PageUrl) {
        timerDisposable?.apply {
            this.dispose()
            timerDisposable = null
        }
        ContextUtils.getContentView(this).visibility = View.VISIBLE
        val data = PageOptions(true)
        data.title = event.url
        EventBusHelper.post(data)
    }

    /**
     * Events posted by this activity are skipped; events from elsewhere update the shared message.
     */
    @Subscribe
    fun onEvent(event: MessageEvent) {
        if (this != event.sender) {
            bindMessage(event.message)
        }
    }

    /**
     * Uses the message's page name when there is a message, otherwise the base class value.
     */
    override fun getCurrentPageName(): String {
        return message?.currentPageName() ?: super.getCurrentPageName()
    }

    override fun getPageName(): String {
        return "WEB"
    }

    /**
     * Both posting callbacks delegate to the activity's own posting helpers; progressRunnable is
     * scheduled through them.
     */
    override fun postAction(runnable: Runnable) = postRunnable(runnable)

    override fun postActionDelayed(runnable: Runnable, delayMillis: Long) = postDelayed(runnable, delayMillis)

    companion object
}
