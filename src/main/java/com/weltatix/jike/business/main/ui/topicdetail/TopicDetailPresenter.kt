/*
 * Backs a topic detail screen by building one pager fragment and one tab view per entry in
 * topic.tabs, in the same order, so a pager position indexes straight into topic.tabs. Fragment
 * choice depends on tab.viewType. The entry tab may reuse a prefetched presenter. Story tabs,
 * matched by tab.type, get a custom tab view with a badge and a popup tip, each gated by a
 * GuideShowCounter. selectTab is the single path that reports the shown tab to the registered
 * indicator and hides the badge once a story tab is shown.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.view.setVisible
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.weltatix.jike.business.guide.GuideShowCounter
import com.weltatix.jike.business.main.ui.topicdetail.fragment.BaseTopicDetailFragment
import com.weltatix.jike.business.main.ui.topicdetail.fragment.TopicDetailTabFragment
import com.weltatix.jike.business.main.ui.topicdetail.fragment.TopicStoryWallFragment
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.NightRelativeLayout
import com.weltatix.jike.core.click.view.NightView
import com.weltatix.jike.core.util.DateFormatUtils
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.topic.TopicTab
import com.weltatix.jike.ui.adapter.FragmentTabAdapter
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.ui.fragment.ScrollListFragment
import com.weltatix.jike.ui.presenter.PagerFragmentPresenter
import com.weltatix.jike.view.widget.TabTextView
import com.weltatix.jike.widget.view.popuptip.PopupTipFactory
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class TopicDetailPresenter(context: Context, var topic: Topic, private val entryTabId: String?, private val onLoadDone: () -> Unit) : PagerFragmentPresenter<BaseFragment>(context) {

    /**
     * No-op until registerIndicator supplies a real callback, so selectTab can run before any
     * indicator exists.
     */
    private var onTabSelected: (tab: TopicTab) -> Unit = {}

    /**
     * Assigned only inside the badge counter's onShow; stays null when the badge was already shown
     * today or the counter declines.
     */
    private var badgeView: View? = null

    fun registerIndicator(scroll: (tab: TopicTab) -> Unit) {
        onTabSelected = scroll
        // Replays the current page at once, so a late-registered indicator starts in sync instead
        // of waiting for the next page change.
        selectTab(viewPager.currentItem)
    }

    /**
     * indexOfFirst gives -1 when no tab's type equals topic.entryTab, so coerceAtLeast turns that
     * into 0, the first tab; with tabs of types A, B and entryTab B the result is 1.
     */
    override fun getDefaultPosition() = topic.tabs.indexOfFirst { it.type == topic.entryTab }.coerceAtLeast(0)

    override fun onAdapterReady(adapter: FragmentTabAdapter<BaseFragment>) {
        topic.tabs.forEach { tab ->
            val f = when (tab.viewType) {
                "HYBRID" -> HybridTabFragment.newInstance(topic.id, tab).apply {
                    pageFinishedCallback = onLoadDone
                }
                "STORY" -> TopicStoryWallFragment.newInstance(topic.id, tab).apply {
                    loadMoreCallback = onLoadDone
                }
                else -> {
                    // Only the entry tab receives entryTabId; every other default tab gets null.
                    val isEntryTab = tab.type == topic.entryTab
                    val tabId = if (isEntryTab) entryTabId else null

                    val processor = TopicPrefetch.get(context)
                    // The prefetched presenter is reused only when this is the entry tab and the
                    // prefetch was made for that same entry tab type; otherwise the fragment keeps
                    // its own presenter.
                    val validProcessor = isEntryTab && processor?.tab == topic.entryTab
                    TopicDetailTabFragment.newInstance(topic, tab, tabId).apply {
                        loadMoreCallback = onLoadDone
                        if (validProcessor) {
                            presenter = processor
                        }
                    }
                }
            }
            // Fragments are added in topic.tabs order, which keeps adapter positions equal to the
            // indexes selectTab reads.
            adapter.addFragment(f, tab.name)
        }
        viewPager.adapter = adapter
        // 尽量不丢弃 tab fragment
        viewPager.offscreenPageLimit = topic.tabs.size
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })
        // The page change listener fires only on later changes, so the initial page is reported
        // here explicitly.
        selectTab(viewPager.currentItem)
    }

    /**
     * index must lie inside topic.tabs. The story check compares tab.type ignoring case, while
     * fragment choice above compares viewType exactly.
     */
    private fun selectTab(index: Int) {
        val tab = topic.tabs[index]
        onTabSelected(tab)
        if ("STORY".equals(tab.type, true)) {
            badgeView?.setVisible(false)
        }
    }

    override fun createTab(title: String): TabLayout.Tab {
        val textView = TabTextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
                marginStart = context.dip(20)
                marginEnd = context.dip(20)
            }
            textSize = 16f
            text = title
        }
        val layout = FrameLayout(context).apply {
            addView(textView)
        }
        return tabLayout.newTab().apply { customView = layout }
    }

    /**
     * A RelativeLayout is used so the badge can align to the title's top and end edges through the
     * lav_tab_title id.
     */
    private fun createStoryTab(tab: TopicTab): TabLayout.Tab {
        val textView = TabTextView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
                marginStart = context.dip(20)
                marginEnd = context.dip(20)
                topMargin = context.dip(1)
                bottomMargin = context.dip(1)
            }
            textSize = 16f
            text = tab.name
            id = R.id.lav_tab_title
        }
        // 当天未展示过时才显示 story tab 角标
        if (!DateFormatUtils.isSameDay(ServiceHub.storeService.getOrDefault("topic_story_tab_badge_show_time", 0L))) {
            object : GuideShowCounter(context) {
                override fun onShow() {
                    // Stores the show time so the date check above skips the badge for the rest of
                    // that day.
                    ServiceHub.getPreferences().put("topic_story_tab_badge_show_time", System.currentTimeMillis())
                    resetCount()
                    badgeView = NightView(context).apply {
                        layoutParams = RelativeLayout.LayoutParams(context.dip(9), context.dip(9)).apply {
                            addRule(RelativeLayout.ALIGN_TOP, R.id.lav_tab_title)
                            addRule(RelativeLayout.ALIGN_END, R.id.lav_tab_title)
                            // Negative margins push the 9dp badge up and past the title's end edge
                            // so it sits on its corner.
                            topMargin = -context.dip(1f)
                            rightMargin = -context.dip(4.5f)
                        }
                        setBackgroundResource(R.drawable.ic_badge)
                    }
                }

                override fun getStorageKey() = "topic_story_tab_badge"

                override fun getMaxShowCount() = 2

                override fun isPersistent() = true
            }.tryShow()
        }
        val layout = NightRelativeLayout(context).apply {
            addView(textView)
            // The badge is attached only when badgeView is non-null at this point.
            badgeView?.let {
                addView(it)
            }
        }

        // A separate counter with its own storage key shows a 3000 ms popup tip anchored on this
        // tab view, independent of the badge.
        object : GuideShowCounter(context) {
            override fun onShow() {
                PopupTipFactory.create(context)
                        .setDuration(3000L)
                        .setContent("来看看圈友的另一面")
                        .showOn(layout)
            }

            override fun getStorageKey() = "topic_story_tab_tip"

            override fun getMaxShowCount() = 2

            override fun isPersistent() = true
        }.tryShow()
        return tabLayout.newTab().apply { customView = layout }
    }

    /**
     * Tab views are built in topic.tabs order, matching the fragments added in onAdapterReady.
     */
    override fun setupTabs() {
        topic.tabs.map {
            if ("STORY".equals(it.type, true)) {
                createStoryTab(it)
            } else {
                createTab(it.name)
            }
        }.forEach {
            tabLayout.addTab(it)
        }
    }

    fun setupListeners() {
        // Does nothing when the current page is not a BaseTopicDetailFragment.
        currentStoryFragment?.forceRefresh()
    }

    fun setScrollBlock(onScrollBlock: (block: Int) -> Unit) {
        // Does nothing before the adapter exists, and only BaseTopicDetailFragment pages receive
        // the callback.
        adapter?.fragments()?.filterIsInstance<BaseTopicDetailFragment>()?.forEach {
            it.setOnScrollCallback(onScrollBlock)
        }
    }

    fun resetCurrentCallback() {
        (getCurrentFragment() as? ScrollListFragment)?.loadMoreCallback = null
    }

    /**
     * Turns refresh off on every BaseTopicDetailFragment page, then asks only the current page to
     * load if it is visible.
     */
    fun collapseAllStories() {
        adapter?.fragments()?.filterIsInstance<BaseTopicDetailFragment>()?.forEach {
            it.setRefreshEnabled(false)
        }
        getCurrentFragment()?.loadIfVisible()
    }

    /**
     * Re-evaluated on each read, so it follows the pager's current page and is null for other
     * fragment types.
     */
    private val currentStoryFragment get() = getCurrentFragment() as? BaseTopicDetailFragment
}
