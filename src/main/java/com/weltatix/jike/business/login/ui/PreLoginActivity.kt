/*
 * Shows the pre-login screen with a login container, the agreement text and a skip button that a
 * server config toggle can fade in. Tapping skip, or receiving a UserUpdateEvent, runs the
 * novice-guide check. That check fetches the guide channel, stores its flags, and then either
 * opens a WebActivity with the guide url or goes straight to the next page. The activity stays
 * registered on the EventBus from onCreate to onDestroy, so the web page's PageOptions event can
 * report whether the guide loaded. On success this page finishes; on failure the flow continues to
 * the next page, and the loading flag blocks touches in the meantime.
 */
package com.weltatix.jike.business.login.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.WindowManager
import com.weltatix.jike.business.web.model.PageOptions
import com.weltatix.jike.business.web.ui.WebActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.ConfigApi
import com.weltatix.jike.model.api.MiscApi
import com.weltatix.jike.model.api.TipsApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.view.widget.ViewAnimUtils
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.activity_pre_login.*
import org.greenrobot.eventbus.Subscribe

/**
 * 登录前页面。
 *
 *
 * Action：
 * 1. 从 server 端获取新手引导 hybrid 的 url
 * 2. 打开 WebActivity
 * 3. 注册 EventBus 接收 hybrid 页面的加载结果
 * 4. 加载成功则结束本页面，否则进入下一页。
 */
class PreLoginActivity : ViewCacheActivity() {
    /**
     * Set by checkNoviceGuide and cleared only in goToNextPage; while it is true,
     * dispatchTouchEvent consumes every touch.
     */
    private var loading: Boolean = false
    /**
     * Stamped just before the guide WebActivity opens; onEvent(PageOptions) subtracts it and
     * reports seconds, e.g. 2500 ms becomes 2.5.
     */
    private var startTime: Long = 0
    /**
     * Starts true, is cleared on skip for a logged-in user, is replaced by UserUpdateEvent.forced,
     * and is then ANDed with the server's noviceGuideOn flag.
     */
    private var needGuide = true

    // reachable before logging in (login, guide and web pages)
    override fun requiresLogin() = false

    override fun shouldFitDecorView() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so both @Subscribe handlers keep receiving
        // events while the WebActivity covers this page.
        EventBusHelper.register(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_pre_login
    }

    override fun onRestart() {
        super.onRestart()
        // Keeps the soft keyboard hidden each time this page comes back into view after another
        // screen closes.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    override fun isStatusBarDarkText(): Boolean {
        return true
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        StatusBarUtils.adjustContentPadding(this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 检查新手引导期间屏蔽所有触摸
        if (loading) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun setupContent() {
        // The skip button appears only when the config carries a skipLoginToggle that is enabled;
        // the filter drops responses without the toggle, so the button keeps its layout state.
        ConfigApi.getConfigs("skipLoginToggle")
                .filter { it.skipLoginToggle != null }
                .bindLifecycle(this)
                .subscribe {
                    if (it.skipLoginToggle.enabled) {
                        ViewAnimUtils.fadeIn(tvSkip, alpha = 0.4f)
                        ServiceHub.statService.trackViewArgs(PageTrack.of("skip_pre_login_button", getCurrentPageName()))
                    }
                }
        tvSkip.setOnClickListener {
            ServiceHub.statService.trackClickArgs(PageTrack.of("skip_pre_login_button", getCurrentPageName()))
            // 已登录用户不再展示新手引导
            if (UserManager.getInstance().isLoginUser) {
                needGuide = false
            }

            checkNoviceGuide()
        }

        // The map keys select the login container's buttons; the callbacks only record which
        // button was clicked.
        layLogin.addView(Navigator.createLoginContainer(this, mapOf(
                "phone" to { trackLoginButton("手机登陆") },
                "more" to { trackLoginButton("更多登录") }
        )))
        tvTips.setSlices(Navigator.buildAgreementSlices(this))
    }

    private fun goToNextPage() {
        // Callbacks from the network chain and the EventBus can arrive after finish(); returning
        // here keeps them from navigating.
        if (isFinished()) {
            return
        }
        loading = false
        // A logged-in user goes on to the main screen; backToMain closes this page.
        Navigator.requireLogin(this) { Navigator.backToMain(this) }
    }

    private fun checkNoviceGuide() {
        // Until the next page is opened, dispatchTouchEvent swallows every touch, so the skip
        // button cannot start this flow a second time.
        loading = true
        // With no guide wanted, no request is made and the flow moves on at once.
        if (needGuide) {
            MiscApi.getNoviceChannel()
                    .doOnNext {
                        // The server flag can only turn the guide off: once needGuide is false it
                        // stays false here.
                        needGuide = needGuide && it.noviceGuideOn
                        ServiceHub.storeService.put("need_guide", needGuide)
                        ServiceHub.storeService.put("need_topic_subscription_page", it.topicSubscriptionOn)

                        // With an empty url there is no page to load, so the load is tracked with
                        // no extra params and the flow continues.
                        if (!TextUtils.isEmpty(it.noviceGuideHybridUrl)) {
                            startTime = System.currentTimeMillis()
                            val i = Intent(this, WebActivity::class.java)
                            i.putExtra("needInvisible", true)
                            i.putExtra("url", it.noviceGuideHybridUrl)
                            Navigator.startIntent(this, i)
                        } else {
                            trackGuideLoad()
                            goToNextPage()
                        }
                    }
                    .doOnError {
                        // On a request error the flow continues without the guide, and the stored
                        // flags keep their previous values.
                        goToNextPage()
                    }
                    .bindLifecycle(this)
                    .subscribe()
            // Fetched alongside the guide channel; its result is not used in this class.
            TipsApi.getTips().bindLifecycle(this).subscribe()
        } else {
            goToNextPage()
        }
    }

    @Subscribe
    fun onEvent(e: PageOptions) {
        disablePageTracking()
        // e.visible is read as the guide's load result and is sent as "success" or "fail" together
        // with the elapsed seconds.
        val p = hashMapOf(
                "status" to if (e.visible) "success" else "fail",
                "load_time" to (System.currentTimeMillis() - startTime) / 1000f,
                "url" to e.title.orEmpty()
        )
        trackGuideLoad(p)
        // On success only this page closes, leaving the guide page on top; on failure the normal
        // next-page path runs.
        if (e.visible) {
            finish()
        } else {
            goToNextPage()
        }
    }

    /**
     * The empty default map yields a load event with no extra params, as used when the server
     * sends no url.
     */
    private fun trackGuideLoad(p: Map<String, Any> = HashMap()) {
        val track = PageTrack.FACTORY.of("new_user_guide_load_hybrid", getCurrentPageName()).addParams(p)
        ServiceHub.statService.trackEvent(track.sid, "load", track.params)
    }

    @Subscribe
    fun onEvent(e: UserUpdateEvent) {
        disablePageTracking()
        // The event's forced flag alone decides whether the guide is wanted before the check
        // reruns.
        needGuide = e.forced
        checkNoviceGuide()
    }

    /**
     * Records a login-button click, using the given label as the title param.
     */
    private fun trackLoginButton(title: String) {
        ServiceHub.statService.trackClickArgs(PageTrack.of("login_button", getCurrentPageName()).addParam("title" to title))
    }

    override fun getPageName(): String {
        return "PRE_LOGIN"
    }
}
