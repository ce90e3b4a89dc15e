/*
 * Shows three pages in a pager that cannot be swiped and is driven by a custom tab bar, with a
 * drawer that opens from the end edge. The centre tab opens the post editor instead of showing its
 * placeholder page. Tab positions are kept by name in a map, so callers can switch pages with
 * selectTab. Event-bus subscribers are active only while the view exists, and they hide or show
 * the tab bar, open or close the drawer and refresh colours for night mode. When the drawer is
 * open, isKeepAlive closes it; otherwise the current page answers.
 */
package com.weltatix.jike.business.main.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import butterknife.BindView
import com.weltatix.jike.business.main.ui.event.FlagHolder
import com.weltatix.jike.business.main.ui.widget.MainTabLayout
import com.weltatix.jike.business.me.ui.MeFragment
import com.weltatix.jike.business.personal.ui.PersonalFragment
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.personalupdate.ui.PersonalUpdateFragment
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.night.NightHelper
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.event.EmptyStub
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.event.flag.OptionsMarker
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.ui.adapter.FragmentTabAdapter
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.ui.fragment.EmptyFragment
import com.weltatix.jike.ui.page.PageNameProvider
import com.weltatix.jike.view.widget.RgViewPager
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

class MainFragment : BaseFragment() {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_main
    }

    @BindView(R.id.view_pager)
    lateinit var viewPager: RgViewPager
    @BindView(R.id.lay_main_tab)
    lateinit var layMainTab: MainTabLayout
    @BindView(R.id.layout_drawer)
    lateinit var layoutDrawer: DrawerLayout

    /**
     * Created in setUpPages; selectTab, handleUnreadStoriesIntent and asPageNameProvider check
     * isInitialized because they can run before initView.
     */
    private lateinit var pageAdapter: FragmentTabAdapter<BaseFragment>
    /**
     * Maps the tab names used by selectTab to pager positions; a name that is not in the map makes
     * selectTab do nothing.
     */
    private val tabIndexMap = HashMap<String, Int>()
    private var tabPersonalUpdateIndex: Int = 0
    private var tabCenterIndex: Int = 0
    private var tabMeIndex: Int = 0
    private var currentTabIndex: Int = 0

    /** 在界面构造完毕后调用 */
    var onViewReady: () -> Unit = {}

    companion object {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unregister in onDestroyView, since the subscribers below touch bound views
        // that exist only between these two calls.
        EventBusHelper.register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
    }

    override fun handleIntent(intent: Intent) {
        // Positions are counted up from 0, so the three tabs end up at 0, 1 and 2.
        var index = 0
        // Tab indices follow the order pages are added in setUpPages: personal update 0,
        // center 1, me 2. Reordering either place without the other points tabs at the wrong page.
        tabPersonalUpdateIndex = index
        index++
        tabCenterIndex = index
        index++
        tabMeIndex = index

        tabIndexMap["tab_personal_update"] = tabPersonalUpdateIndex
        tabIndexMap["tab_center"] = tabCenterIndex
        tabIndexMap["tab_me"] = tabMeIndex
    }

    override fun initView(view: View) {
        setUpPages()
        // Pages are built before this callback runs, so it can already switch tabs; the tab
        // listener is attached after it.
        onViewReady.invoke()
        setUpTabSelection()
    }

    private fun setUpPages() {
        pageAdapter = FragmentTabAdapter<BaseFragment>(childFragmentManager)
        pageAdapter.addFragment(PersonalUpdateFragment(), ResUtil.getString(R.string.tab_following_personal_update))
        pageAdapter.addFragment(EmptyFragment(), "empty")
        pageAdapter.addFragment(MeFragment(), ResUtil.getString(R.string.tab_user))

        viewPager.adapter = pageAdapter
        // With 3 pages this keeps 2 pages offscreen, which keeps every page alive, so switching
        // tabs never recreates a page.
        viewPager.offscreenPageLimit = pageAdapter.count - 1
        // Swiping is off, so the page changes only through the tab bar or the setCurrentItem calls
        // in this class.
        viewPager.setCanScroll(false)
    }

    private fun setUpTabSelection() {
        // The centre position opens the editor and leaves the pager where it was; tapping the tab
        // that is already shown reloads that page; any other tab jumps to its page without
        // animation.
        layMainTab.setOnTabSelectedListener { position ->
            if (position == tabCenterIndex) {
                SendingPostManager.openEditor(rgActivity)
            } else {
                if (position == viewPager.currentItem) {
                    pageAdapter.getFragment(position).loadIfVisible()
                } else {
                    viewPager.setCurrentItem(position, false)
                }
            }
        }
    }

    fun selectTab(tabName: String, topicId: String?) {
        if (!::viewPager.isInitialized || !::pageAdapter.isInitialized) return

        // For example, "tab_me" maps to 2, which is less than a count of 3, so page 2 is shown;
        // topicId is passed on only when that page is a HomeFragment.
        tabIndexMap[tabName]?.let { position ->
            if (position < pageAdapter.count) {
                viewPager.setCurrentItem(position, false)
                topicId?.let {
                    ((pageAdapter.getFragment(position) as? HomeFragment)
                            ?.selectTab(it))
                }
            }
        }
    }

    fun handleUnreadStoriesIntent(intent: Intent) {
        if (!::viewPager.isInitialized || !::pageAdapter.isInitialized) return

        // The page reloads only when the flag is true and the tab name is exactly "tab_me".
        if (intent.getBooleanExtra("has_unread_stories", false)
                && intent.getStringExtra("tabName") == "tab_me") {
            (pageAdapter.getFragment(tabMeIndex) as? PersonalFragment)
                    ?.reloadWithAnim()
        }
    }

    override fun loadData() {
        // 交给 handler 调度后逐页加载数据
        ServiceHub.getHandlerService().post {
            for (i in 0 until pageAdapter.count) {
                pageAdapter.getFragment(i).loadIfVisible()
            }
        }
    }

    /**
     * 响应非活跃夜间模式切换等
     *
     */
    @Subscribe
    fun onEvent(event: OptionsMarker) {
        // The view is null once it has been destroyed, and then there is nothing to refresh.
        view?.let { NightHelper.refreshViewTree(it) }
    }

    /**
     * 打开关闭抽屉
     *
     */
    @Subscribe
    fun onEvent(flag: FlagHolder) {
        setDrawerOpen(flag.v)
    }

    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        // Acts only for a real change while the me index is current; currentTabIndex is compared
        // here but never assigned in this class.
        if (event.changed && currentTabIndex == tabMeIndex) {
            selectTab("tab_home", null)
            // 关闭抽屉
            setDrawerOpen(false)
            Navigator.navigateAfterUserUpdate(rgActivity)
        }
    }

    @Subscribe
    fun onEvent(event: EmptyStub) {
        // Sets the pager directly, so the tab bar's selection listener is not involved.
        viewPager.setCurrentItem(tabMeIndex, false)
    }

    @Subscribe
    fun onEvent(flag: com.weltatix.jike.business.me.FlagHolder) {
        if (flag.enabled) {
            // Moves the bar down by its own height and fades it out; the other branch returns it
            // to offset 0 and full opacity.
            layMainTab.animate().translationY(layMainTab.height.toFloat()).alpha(0f).start()
        } else {
            layMainTab.animate().translationY(0f).alpha(1f).start()
        }
    }

    override fun asPageNameProvider(): PageNameProvider? {
        if (::pageAdapter.isInitialized) {
            // The page name comes from whichever page is currently shown.
            return pageAdapter.getFragment(viewPager.currentItem)
        } else
            return null
    }

    override fun isKeepAlive(): Boolean {
        // Closing an open drawer counts as handled and returns true, so the current page is not
        // asked.
        if (layoutDrawer.isDrawerOpen(GravityCompat.END)) {
            setDrawerOpen(false)
            return true
        } else {
            return pageAdapter.getFragment(viewPager.currentItem).isKeepAlive()
        }
    }

    private fun setDrawerOpen(open: Boolean) {
        if (open) layoutDrawer.openDrawer(GravityCompat.END) else layoutDrawer.closeDrawer(GravityCompat.END)
    }
}
