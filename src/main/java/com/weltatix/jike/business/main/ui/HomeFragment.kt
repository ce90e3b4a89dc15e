/*
 * Hosts the home screen: a collapsible app bar with a search header and a scan button above tabbed
 * pages run by MainTabPresenter. isLoadOnVisible returns true, so the presenters are built only
 * when loadContent runs, and most members null-check them. Event-bus handlers, registered in
 * onViewCreated and removed in onDestroyView, rebuild the tab-name-to-index map and push config
 * changes into the tab presenter. loadData and refresh both go through prepareReload, which may
 * pause a visibility gate that the feed refresh callback later resumes.
 */
package com.weltatix.jike.business.main.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.reflect.TypeToken
import com.weltatix.jike.business.feed.repost.FeedUtils
import com.weltatix.jike.business.feed.ui.BaseFeedFragment
import com.weltatix.jike.business.feed.ui.FeedCallback
import com.weltatix.jike.business.main.ui.model.EmptyHolder
import com.weltatix.jike.business.main.ui.model.SearchPlaceholderHolder
import com.weltatix.jike.business.scan.ScanLauncher
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityCallbacks
import com.weltatix.jike.core.contract.Marker
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.server.meta.configs.ActivityItem
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.ConfigApi
import com.weltatix.jike.model.api.FeedApi
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.ui.page.PageNameProvider
import com.weltatix.jike.view.widget.ToastHelper
import com.weltatix.jike.view.widget.isCollapsed
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

class HomeFragment : BaseFragment(), ActivityCallbacks, Marker {

    companion object

    @BindView(R.id.fake_status_bar)
    lateinit var fakeStatusBar: View
    @BindView(R.id.lay_action_bar)
    lateinit var layActionBar: View
    @BindView(R.id.appbar)
    lateinit var layAppBar: AppBarLayout

    @BindView(R.id.lay_container)
    lateinit var layContainer: FrameLayout

    @BindView(R.id.iv_scan)
    lateinit var ivScan: ImageView

    /**
     * Created in loadContent over layContainer; while null, page-change toasts are skipped.
     */
    private var toastHelper: ToastHelper? = null

    private var tabAdapter: MainTabPresenter? = null

    private var searchPresenter: SearchHeaderPresenter? = null


    /**
     * If set before loadContent runs, it is attached to the new tab presenter there and then
     * cleared, so it is added at most once.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Last seen collapse state, so elevation is written only when the state flips.
     */
    private var appBarCollapsed: Boolean = false
    /**
     * Tab name to page index, filled only by rebuildTabIndexMap; while empty, selectTab does
     * nothing and getDefaultPosition falls back to the presenter's default.
     */
    private val tabIndexMap = HashMap<String, Int>()

    private val visibilityGate = VisibilityGate()

    fun getAppBar(): AppBarLayout {
        return layAppBar
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister calls in onDestroyView.
        EventBusHelper.register(this)
        ServiceHub.statService.addPageHistoryObserver(this)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
        ServiceHub.statService.removePageHistoryObserver(this)
    }

    override fun handleIntent(intent: Intent) {
        rebuildTabIndexMap()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            searchPresenter?.refresh()
        }
    }

    private fun rebuildTabIndexMap() {
        // Clearing first drops a stale subscribed entry: with hideSubscribeTab true the map ends
        // with three entries, and a lookup of "tab_subscribed_topics" returns null.
        tabIndexMap.clear()
        tabIndexMap["tab_recommend_topics"] = 0
        tabIndexMap["tab_recommend_messages"] = 1
        tabIndexMap["tab_nearby"] = 2
        if (!UserManager.getInstance().preferences.hideSubscribeTab) {
            tabIndexMap["tab_subscribed_topics"] = 3
        }
    }

    override fun initView(view: View) {
        // isLoadOnVisible returns true in this class, so this branch is skipped here.
        if (!isLoadOnVisible()) {
            loadContent()
        }
        FeedApi.showNoviceGuideNotifications().bindLifecycle(this).subscribe()
    }

    override fun loadContent() {
        toastHelper = ToastHelper(layContainer)

        // The fake status bar takes the status-bar height, and the action bar is pushed down by
        // the same amount; layoutParams is reassigned so the new margin is applied.
        fakeStatusBar.layoutParams.height = DisplayUtil.statusBarHeight
        (layActionBar.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = DisplayUtil.statusBarHeight
        }.let { layActionBar.layoutParams = it }
        loadSearchPlaceholder()

        searchPresenter = SearchHeaderPresenter(rootView, rgActivity, 0)
        // onRefresh resumes the gate that prepareReload paused.
        tabAdapter = object : MainTabPresenter(rgActivity, object : FeedCallback{
            override fun onRefresh() {
                visibilityGate.resume()
            }

            override fun onPageChanged(msg: String) {
                toastHelper?.showToast(msg)
            }
        }) {
            override fun isParentVisible(): Boolean {
                return this@HomeFragment.isUserVisible
            }

            override fun getDefaultPosition(): Int {
                // For example "tab_nearby" gives 2; a missing argument looks up
                // "tab_recommend_topics", giving 0 once the map is built; an unknown name or an
                // empty map falls back to super.
                return tabIndexMap[arguments?.getString("secondTabName")
                        ?: "tab_recommend_topics"] ?: super.getDefaultPosition()
            }
        }.apply {
            // The listener can be attached only after bindView has set the presenter up.
            bindView(rootView, childFragmentManager)
            pageChangeListener?.let {
                addPageChangeListener(it)
                pageChangeListener = null
            }
        }

        (layAppBar as NightBackgroundView).addNightAction {
            setHeaderElevation(getAppBar(), appBarCollapsed)
            getAppBar().addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, _ ->
                val collapsed = getAppBar().isCollapsed()
                // Scrolling while already collapsed or already expanded leaves elevation
                // untouched.
                if (collapsed != appBarCollapsed) {
                    appBarCollapsed = collapsed
                    setHeaderElevation(getAppBar(), appBarCollapsed)
                }
            })
        }

        ivScan.setOnClickListener {
            ScanLauncher.startScanFromToolbar(rgActivity)
        }

    }

    private fun setHeaderElevation(appBar: View, collapsed: Boolean) {
        // 8dp of elevation when collapsed, none when expanded.
        val elevation = if (collapsed) appBar.context.dip(8f).toFloat() else 0f
        appBar.elevation = elevation
    }

    fun selectTab(tabName: String) {
        // Keeps tab selection away from a fragment that is not attached.
        if (!isFragmentAdded) {
            return
        }
        // A name missing from the map is ignored.
        tabIndexMap[tabName]?.let { tabAdapter?.selectTab(it) }
    }

    private fun prepareReload() {
        // Expands the app bar with animation before the current page reloads or pauses.
        layAppBar.setExpanded(true, true)
        // Pauses the gate only when the current tab is a feed page; its onRefresh callback
        // resumes it.
        if (tabAdapter?.getCurrentFragment() is BaseFeedFragment) {
           visibilityGate.pause()
        }
    }

    /**
     * 只更新 search bar
     */
    private fun loadSearchPlaceholder() {
        // The result is not used here; the request is tied to this fragment through bindLifecycle.
        ConfigApi.getConfigs("searchPlaceholder").bindLifecycle(this).subscribe()
    }

    override fun loadData() {
        prepareReload()
        tabAdapter?.refreshCurrentPage()
    }

    override fun refresh() {
        prepareReload()
        tabAdapter?.pauseCurrentPage()
    }

    override fun asPageNameProvider(): PageNameProvider? {
        // Null until loadContent has built the tab presenter.
        return tabAdapter?.getCurrentFragment()
    }

    override fun onUserVisibleChanged(userVisible: Boolean) {
        super.onUserVisibleChanged(userVisible)
        tabAdapter?.setUserVisible(userVisible)
    }

    override fun getLayoutRes(): Int = R.layout.fragment_home

    override fun isKeepAlive(): Boolean {
        // Keep-alive holds only while the current page is at its top; false before the presenter
        // exists.
        return tabAdapter?.isCurrentPageAtTop() ?: false
    }

    override fun isPageTrackingEnabled(): Boolean {
        return false
    }

    override fun isLoadOnVisible(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released in onDestroy, after the view-level unregistering in onDestroyView.
        searchPresenter?.unregister()
        tabAdapter?.unregisterEventBus()
    }

    @Subscribe
    fun onEvent(event: SearchPlaceholderHolder) {
        rebuildTabIndexMap()
        // The activity items are re-read from the store on every event.
        tabAdapter?.updateActivities(activityItems)
    }

    private val activityItems: Map<String, ActivityItem>
        get() {
            // A missing or empty stored string, or JSON that parses to null, yields an empty map.
            val s = ServiceHub.storeService.getOrDefault("activities", "")
            return if (s.isNotEmpty()) {
                JsonUtil.fromJson<Map<String, ActivityItem>>(s, object : TypeToken<Map<String, ActivityItem>>() {}.type) ?: HashMap()
            } else HashMap()

        }

    @Subscribe
    fun onEvent(event: EmptyHolder) {
        rebuildTabIndexMap()
        tabAdapter?.syncSubscribeTab()
    }

    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        // Refetches both configs, then reuses the EmptyHolder path to rebuild the map and sync the
        // subscribe tab.
        ConfigApi.getConfigs("activityTabs", "searchPlaceholder").bindLifecycle(this).subscribe()
        onEvent(EmptyHolder())
    }

    @Subscribe
    fun onEvent(event: FeedUtils) {
        // refreshIfVisible comes from the base fragment.
        refreshIfVisible()
    }
}
