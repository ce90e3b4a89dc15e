/*
 * Runs the side menu on the home screen: it binds the menu views, sends clicks to navigation,
 * keeps the support-center badge and the server-driven entry rows current, and shows debug tools
 * based on build, user and environment flags. The constructor registers with the event bus, binds
 * the views and then runs setupViews. release() undoes the registration and the label. The entries
 * list is shared state: loadDynamicEntries refills it, and the drawer-open listener reports it for
 * exposure tracking. ResponseBase events re-run the debug logic, and UserUpdateEvent events reload
 * the entry rows.
 */
package com.weltatix.jike.business.main.ui

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.longClicks
import com.weltatix.jike.business.debug.ui.DebugActivity
import com.weltatix.jike.business.dynamicentries.DynamicEntryManager
import com.weltatix.jike.business.dynamicentries.room.DynamicEntryDatabase
import com.weltatix.jike.business.unread.MeEntryRepository
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.click.view.DaTextView
import com.weltatix.jike.core.night.NightHelper
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.data.server.meta.configs.MeEntry
import com.weltatix.jike.event.ResponseBase
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.event.flag.OptionsMarker
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.network.dns.ApiClients
import com.weltatix.jike.network.dns.ShortTimeoutClient
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.view.widget.RgSettingTab
import com.weltatix.jike.view.widget.UserPageItem
import com.weltatix.jike.watcher.WatcherManager
import com.weltatix.jike.watcher.module.http.HttpCaptureInterceptor
import io.belvinor.android.sdk.collection.replace
import io.belvinor.android.sdk.core.view.updateSize
import io.belvinor.jellow.R
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe

/**
 * 侧滑菜单 Layout Presenter
 */
class HomeMenuLayoutPresenter(private val container: View, callback: ((isOpen: Boolean) -> Unit)? = null) {

    /**
     * Bound views are filled by ButterKnife.bind in init. Being lateinit, reading any of them
     * before that throws.
     */
    @BindView(R.id.tvTitle)
    lateinit var tvTitle: View
    @BindView(R.id.layMyCollects)
    lateinit var layMyCollects: UserPageItem
    @BindView(R.id.laySupportCenter)
    lateinit var laySupportCenter: UserPageItem
    @BindView(R.id.laySetting)
    lateinit var laySetting: View
    @BindView(R.id.layShareApp)
    lateinit var layShareApp: View
    @BindView(R.id.layDynamicEntries)
    lateinit var layDynamicEntries: LinearLayout
    @BindView(R.id.layNight)
    lateinit var layNight: RgSettingTab
    @BindView(R.id.layDebug)
    lateinit var layDebug: View
    @BindView(R.id.layDrawerContent)
    lateinit var layDrawerContent: ViewGroup

    /**
     * Holds the environment label added to the activity content view. It is null when no label is
     * shown, which lets onEvent add at most one.
     */
    private var debugLabel: TextView? = null
    /**
     * Resolved once from the container's context. Every navigation call in this class uses it.
     */
    private val activity = ContextUtils.getActivity(container.context)

    // 用于页面曝光统计
    private val entries = arrayListOf<MeEntry>()

    init {
        EventBusHelper.register(this)
        // Binding must come before setupViews, which reads the bound views.
        ButterKnife.bind(this, container)
        (container as? DrawerLayout)?.addDrawerListener(object : androidx.drawerlayout.widget.DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerClosed(drawerView: View) {
                callback?.invoke(false)
            }

            // Each opening reports whatever entries were last loaded, so exposure follows the
            // latest list.
            override fun onDrawerOpened(drawerView: View) {
                // 页面曝光
                DynamicEntryManager.trackPageEntries(entries, "page_more")
                callback?.invoke(true)
            }
        })

        setupViews()
    }

    private fun setupViews() {
        // Width, status bar padding and the night switch are set up only for the drawer form. The
        // click bindings below apply in both cases.
        if (container is DrawerLayout) {
            // Every layout pass forces the content width to 75% of the screen, truncated: a 1080px
            // screen gives 810px.
            layDrawerContent.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                layDrawerContent.updateSize(width = (DisplayUtil.screenWidth * 0.75).toInt())
            }
            // Adds the status bar height to the title's top padding so the title sits below the
            // status bar.
            tvTitle.setPadding(tvTitle.paddingLeft, tvTitle.paddingTop + StatusBarUtils.getStatusBarHeight(), tvTitle.paddingRight, tvTitle.paddingBottom)

            // The switch starts from the activity's current night state.
            layNight.setChecked(NightHelper.isNightMode(activity))
            layNight.setSwCheckAction(Consumer {
                applyNightMode(it as Boolean)
            })
        }
        // 我的收藏
        layMyCollects.clicks()
                .subscribe {
                    Navigator.openCollectList(activity)
                }

        // 支持中心
        laySupportCenter.clicks()
                .subscribe {
                    ServiceHub.getStatService().bindSid(activity, "tab_me_secretary")
                    // 有未读消息或提示时进入反馈页，否则进入帮助页
                    if (laySupportCenter.isMsgCountShown() || laySupportCenter.isHintShown()) {
                        Navigator.openMyUserFeedback(activity)
                        // Only the feedback branch resets the feedback stats. Opening the help
                        // page leaves them unchanged.
                        MeEntryRepository.getFeedbackStats().reset()
                    } else {
                        Navigator.openUrlAsync(activity, DcConfigManager.getManifest().base.pageUrls.helpFaq)
                    }
                }

        // Each emission of the feedback stats sets the badge count. The subscription is tied to
        // the support-center view's lifecycle.
        MeEntryRepository.getFeedbackStats()
                .changes()
                .bindLifecycle(laySupportCenter)
                .subscribe {
                    laySupportCenter.setMsgCount(it.unreadCount)
                }

        // 设置
        laySetting.clicks()
                .subscribe {
                    Navigator.openNewSetting(activity)
                }
        // The same loader runs again on UserUpdateEvent.
        loadDynamicEntries()

        layShareApp.clicks()
                .subscribe {
                    Navigator.shareAppInvite(ContextUtils.getActivity(activity))
                }
        // Calls the handler directly with a new ResponseBase, so debug visibility is set at
        // construction without waiting for a bus event.
        onEvent(ResponseBase())
    }

    private fun applyNightMode(nightMode: Boolean) {
        // The switch stays disabled until the delayed block ends, so it cannot be toggled while a
        // change is pending.
        layNight.setSwEnable(false)
        NightHelper.setNightMode(nightMode)
        // Work on the activity runs 300 ms later through the handler service.
        ServiceHub.handlerService.postDelayed({
            // The cast throws if the hosting activity is not an RgGenericActivity.
            val activity = ContextUtils.getActivity(activity) as RgGenericActivity<*>
            NightHelper.animateNightTransition(activity)
            NightHelper.setActivityNightMode(nightMode, activity)
            EventBusHelper.post(OptionsMarker())
            // The status bar theme and the assist view both take the inverse of nightMode.
            activity.applyStatusBarTheme(!nightMode)
            StatusBarUtils.setStatusBarAssistVisible(activity, !nightMode)
            // Records the switch with type "on" or "off" under the current page name.
            ServiceHub.statService.trackClickArgs(PageTrack.of("night_mode_switch", activity.getCurrentPageName())
                    .addParam("type" to (if (nightMode) "on" else "off")))
            layNight.setSwEnable(true)
        }, 300)
    }

    /**
     * Each emission rebuilds the rows from scratch: it clears the container, replaces the shared
     * entries, adds one item per entry, then tracks show-new. An empty list leaves both the
     * container and entries empty.
     */
    private fun loadDynamicEntries() {
        DynamicEntryManager.loadPageMeEntries()
                .doOnNext {
                    layDynamicEntries.removeAllViews()
                    // 替换掉已有的 entries
                    entries.replace(it)
                    it.forEach { entry ->
                        val item = UserPageItem.create(activity, entry) {
                            // A click on a row records the click for that entry and hides its new
                            // icon.
                            DynamicEntryDatabase.recordClick(entry)
                            it.setNewIconVisible(false)
                        }
                        // The initial new-icon state comes from the entry itself.
                        item.setNewIconVisible(entry.showNew())
                        layDynamicEntries.addView(item)
                    }
                    MeEntryRepository.getShowNewTracker().track(it)
                }
                .bindLifecycle(layDynamicEntries)
                .subscribe()
    }

    @Subscribe
    fun onEvent(event: ResponseBase) {
        // Debug controls appear if any of debuggable, beta user or beta env holds. Only when all
        // three are false is the debug row hidden.
        if (!SystemUtil.isDebuggable && !DisplayUtil.isBetaUser && !DisplayUtil.isBetaEnv) {
            layDebug.visibility = View.GONE
        } else {
            layDebug.visibility = View.VISIBLE
            layDebug.clicks()
                    .subscribe {
                        Navigator.openActivity(activity, DebugActivity::class.java)
                    }
            layDebug.longClicks()
                    .subscribe {
                        // A long press stores the monitor flag before showing the float board.
                        ServiceHub.getStoreService().put("rgwatcher_show_network_monitor", true)
                        WatcherManager.showFloatBoard()
                    }
            // HTTP capture is attached to both the API client and the short-timeout client.
            ApiClients.addInterceptor(HttpCaptureInterceptor.instance)
            ShortTimeoutClient.addInterceptor(HttpCaptureInterceptor.videoInstance)
            if (SystemUtil.isDebuggable) {
                WatcherManager.showDebugNotification()
            }
        }

        // The environment label depends only on beta env, not on the debug branch above. It is
        // removed whenever beta env is off.
        if (DisplayUtil.isBetaEnv) {
            if (this.debugLabel == null) {
                val debugLabel = DaTextView(container.context)
                debugLabel.text = DisplayUtil.env
                debugLabel.setTextColor(Color.BLUE)
                debugLabel.gravity = Gravity.CENTER
                debugLabel.isClickable = false
                // The label spans the full width and wraps its height.
                val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.WRAP_CONTENT)
                ContextUtils.getContentView(container.context).addView(debugLabel, lp)
                this.debugLabel = debugLabel
            }
        } else {
            removeDebugLabel()
        }
    }

    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        loadDynamicEntries()
    }

    /**
     * Call when the menu goes away. It stops event delivery and takes the label off the content
     * view.
     */
    fun release() {
        EventBusHelper.unregister(this)
        removeDebugLabel()
    }

    private fun removeDebugLabel() {
        debugLabel?.let {
            ContextUtils.getContentView(container.context).removeView(it)
        }
        // Clearing the reference lets a later beta-env event add a fresh label.
        debugLabel = null
    }
}
