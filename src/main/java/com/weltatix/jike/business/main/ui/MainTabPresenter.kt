/*
 * Builds the home pager's feed tabs and keeps them in step with user preferences, server-supplied
 * activity tabs and badge events. onAdapterReady registers on the event bus and adds the
 * topic-discover, recommend and nearby fragments, plus the subscribe fragment unless it is hidden.
 * setupTabs creates matching TabLayout tabs with badge views, in the same order. Later,
 * updateActivities and syncSubscribeTab insert or remove pages looked up by title, so tab titles
 * act as keys. The bus registration is undone only by unregisterEventBus.
 */
package com.weltatix.jike.business.main.ui

import com.weltatix.jike.core.util.ViewUtils

import android.content.Context
import android.database.DataSetObserver
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.setVisible
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.weltatix.jike.business.feed.ui.FeedCallback
import com.weltatix.jike.business.feed.ui.NearbyFeedFragment
import com.weltatix.jike.business.feed.ui.RecommendFeedFragment
import com.weltatix.jike.business.feed.ui.SubscribeFeedFragment
import com.weltatix.jike.business.main.topicdiscover.TopicDiscoverFeedFragment
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.configs.ActivityItem
import com.weltatix.jike.event.flag.BooleanHolder
import com.weltatix.jike.event.flag.ToggleOptions
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.ui.adapter.FragmentTabAdapter
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.ui.fragment.WebFragment
import com.weltatix.jike.ui.presenter.PagerFragmentPresenter
import io.belvinor.android.sdk.attr.withArguments
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

open class MainTabPresenter(context: Context, private val feedObserver: FeedCallback) : PagerFragmentPresenter<BaseFragment>(context) {

    private var subscribeBadge: View? = null
    private var topicDiscoverBadge: View? = null
    /**
     * Read once at construction. syncSubscribeTab compares the current preference against this
     * value to decide whether to add or remove the tab.
     */
    private var showSubscribeTab = !UserManager.getInstance().preferences.hideSubscribeTab

    /**
     * Read when each fragment is created and stored in its arguments as parentVisibleToUser, so
     * later changes are not seen by existing fragments.
     */
    protected open fun isParentVisible(): Boolean {
        return false
    }

    fun unregisterEventBus() {
        EventBusHelper.unregister(this)
    }

    override fun onAdapterReady(adapter: FragmentTabAdapter<BaseFragment>) {
        EventBusHelper.register(this)
        adapter.addFragment(TopicDiscoverFeedFragment().apply {
            setFeedCallback(feedObserver)
        }.withArguments("parentVisibleToUser" to isParentVisible())
                , ResUtil.getString(R.string.tab_topic_discover))
        adapter.addFragment(RecommendFeedFragment().apply {
                    setFeedCallback(feedObserver)
                }.withArguments("parentVisibleToUser" to isParentVisible())
                , ResUtil.getString(R.string.tab_recommend))
        adapter.addFragment(NearbyFeedFragment().apply {
                    setFeedCallback(feedObserver)
                }.withArguments("parentVisibleToUser" to isParentVisible())
                , ResUtil.getString(R.string.tab_nearby))
        if (showSubscribeTab) {
            adapter.addFragment(SubscribeFeedFragment().apply {
                        setFeedCallback(feedObserver)
                    }.withArguments("parentVisibleToUser" to isParentVisible())
                    , ResUtil.getString(R.string.tab_subscribe))
        }

        viewPager.adapter = adapter
        // count - 1 keeps every page alive; for example, 4 tabs give a limit of 3. The observer
        // reapplies the limit whenever tabs are added or removed.
        viewPager.offscreenPageLimit = adapter.count - 1
        adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                viewPager.offscreenPageLimit = adapter.count - 1
            }
        })

        // Position 0 (topic discover) pins the tab bar with no scroll flags. Other pages let it
        // scroll away and re-enter on any downward scroll.
        val changeFlag = { position: Int ->
            tabLayout.apply {
                (layoutParams as AppBarLayout.LayoutParams).apply {
                    scrollFlags = if (position == 0) {
                        0
                    } else {
                        (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS)
                    }
                    // Reassigning layoutParams is what makes the new scroll flags take effect.
                    layoutParams = this
                }
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabLayout.apply {
                    (layoutParams as AppBarLayout.LayoutParams).apply {
                        changeFlag(position)
                        layoutParams = this
                    }
                }
            }
        })
        // Applies the flags for the initial page, since onPageSelected only fires on later page
        // changes.
        changeFlag(getDefaultPosition())
    }

    fun updateActivities(newActivities: Map<String, ActivityItem>) {
        adapter?.apply {
            // Removes tabs whose titles are no longer among the activities, but only when they
            // hold a WebFragment. Feed tabs, whose titles never match activity titles, are left
            // alone.
            titles.toMutableList().apply { removeAll(newActivities.values.map { it.title }) }.forEach { title ->
                indexOfTitle(title).apply {
                    if (this != -1 && getFragment(this) is WebFragment) {
                        removeTab(this)
                    }
                }
            }
            // Sorted by descending weight and each appended at the current end, so a weight-5
            // activity lands before a weight-2 one. Titles already present are skipped.
            newActivities.entries.sortedWith(ActivityItemComparator()).forEach {
                val actTitle = it.value.title
                if (indexOfTitle(actTitle) == -1) {
                    addFragmentTab(WebFragment.newInstance(Bundle().apply {
                        putBoolean("parentVisibleToUser", isParentVisible())
                        putString("url", it.value.url)
                        // pageName is the activity's map key in upper case.
                        putString("pageName", it.key.toUpperCase())
                    }) as BaseFragment,
                            actTitle,
                            count)
                }
            }
        }
    }

    fun syncSubscribeTab() {
        adapter?.apply {
            val newShowSubscribeTab = !UserManager.getInstance().preferences.hideSubscribeTab
            when {
                !showSubscribeTab && newShowSubscribeTab -> {
                    addFragmentTab(
                            fragment = SubscribeFeedFragment().apply {
                                setFeedCallback(feedObserver)
                            }.withArguments("parentVisibleToUser" to isParentVisible()),
                            title = ResUtil.getString(R.string.tab_subscribe),
                            position = indexOfTitle(ResUtil.getString(R.string.tab_nearby)) + 1
                    )
                }
                showSubscribeTab && !newShowSubscribeTab -> {
                    removeTab(indexOfTitle(ResUtil.getString(R.string.tab_subscribe)))
                }
            }
            // Updated only when an adapter exists. With a null adapter, the next call compares
            // against the old value again.
            showSubscribeTab = newShowSubscribeTab
        }
    }

    override fun setupTabs() {
        tabLayout.run {
            createTab(ResUtil.getString(R.string.tab_topic_discover)).run {
                customView!!.apply {
                    // topicDiscoverBadge is taken from the first tab's custom view. customView is
                    // non-null because createTab always sets one.
                    topicDiscoverBadge = findViewById(R.id.tab_badge)
                }
                addTab(this)
            }
            addTab(createTab(ResUtil.getString(R.string.tab_recommend)))
            addTab(createTab(ResUtil.getString(R.string.tab_nearby)))
            if (showSubscribeTab) {
                createTab(ResUtil.getString(R.string.tab_subscribe)).run {
                    customView!!.apply {
                        // subscribeBadge is only captured here, when the tab exists at setup. A
                        // tab added later by syncSubscribeTab does not set it.
                        subscribeBadge = findViewById(R.id.tab_badge)
                    }
                    addTab(this)
                }
            }
        }
    }

    override fun createTab(title: String): TabLayout.Tab {
        val tabView = ViewUtils.inflate(context, R.layout.tab_with_badge, tabLayout)
        // The title goes into the inflated layout's lav_tab_title view, not the tab's own text.
        tabView.findViewById<TextView>(R.id.lav_tab_title).text = title
        return tabLayout.newTab().setCustomView(tabView)
    }

    private class ActivityItemComparator : kotlin.Comparator<Map.Entry<String, ActivityItem>> {
        override fun compare(lhs: Map.Entry<String, ActivityItem>?, rhs: Map.Entry<String, ActivityItem>?): Int {
            // Arguments are swapped to sort by descending weight. compareValues ranks null below
            // any value, so entries with a null weight sort last.
            return compareValues(rhs?.value?.weight, lhs?.value?.weight)
        }
    }

    fun refreshCurrentPage() {
        // Delegates to the current fragment's loadIfVisible and does nothing when there is no
        // current fragment.
        getCurrentFragment()?.loadIfVisible()
    }

    fun pauseCurrentPage() {
        // Calls the current fragment's refresh, and does nothing when there is no current
        // fragment.
        getCurrentFragment()?.refresh()
    }

    fun addPageChangeListener(listener: ViewPager.OnPageChangeListener): Boolean {
        // Returns hasViewPager and registers the listener only when it is true.
        return hasViewPager.apply {
            if (this) {
                viewPager.addOnPageChangeListener(listener)
            }
        }
    }

    fun selectTab(index: Int) {
        if (hasViewPager && adapter != null) {
            adapter?.apply {
                // Indexes outside the adapter's range are ignored. The switch jumps without smooth
                // scrolling.
                if (index in 0 until count) {
                    viewPager.setCurrentItem(index, false)
                }
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        tabLayout.changeTabTextSize(tab, 1.1428572f)
    }

    fun isCurrentPageAtTop(): Boolean {
        // Returns false when there is no current fragment.
        return getCurrentFragment()?.isKeepAlive() ?: false
    }


    @Subscribe
    fun onEvent(event: ToggleOptions) {
        // Does nothing when the subscribe tab was hidden at setup, because subscribeBadge is then
        // null.
        subscribeBadge?.run {
            setVisible(event.enabled)
        }
    }

    @Subscribe
    fun onEvent(event: BooleanHolder) {
        // Does nothing when topicDiscoverBadge was never captured.
        topicDiscoverBadge?.run {
            setVisible(event.flag)
        }
    }

}
