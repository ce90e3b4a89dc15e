/*
 * Binds a ViewPager and a TabLayout from a view or an activity and keeps them in step through a
 * FragmentTabAdapter of fragments. bindView or bindActivity must run first: it injects the views,
 * builds the adapter, hands it to the subclass through onAdapterReady, then calls setupTabs and
 * wires the two-way listeners before jumping to the default page. Selecting a tab moves the pager,
 * a page change selects the matching tab, and reselecting a tab asks the current fragment to
 * refresh. Adding or removing a tab updates the adapter and the TabLayout together, then reselects
 * a tab after a 200 ms delay.
 */
package com.weltatix.jike.ui.presenter

import android.app.Activity
import android.content.Context
import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.material.tabs.TabLayout
import com.weltatix.jike.core.lifecycle.OnTabSelectedAdapter
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller
import com.weltatix.jike.ui.adapter.FragmentTabAdapter
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.widget.RgViewPager
import com.weltatix.jike.view.widget.TabTextView
import com.weltatix.jike.widget.anim.SegmentCountSetter
import io.belvinor.android.sdk.core.view.updateAllScale
import io.belvinor.jellow.R

/**
 * 用于管理 PagerFragment 页面的 Presenter
 */
abstract class PagerFragmentPresenter<FRAGMENT : BaseFragment>(protected val context: Context) {
    /**
     * Null until setupAdapter runs; the public helpers below check it for null, so before binding
     * they do nothing.
     */
    protected var adapter: FragmentTabAdapter<FRAGMENT>? = null
        private set
    @BindView(R.id.view_pager) lateinit var viewPager: RgViewPager
    @BindView(R.id.tab_layout) lateinit var tabLayout: TabLayout

    /**
     * Lets currentPosition and getCurrentFragment answer before ButterKnife has injected the
     * views, instead of throwing on the lateinit property.
     */
    protected val hasViewPager get() = this::viewPager.isInitialized

    /**
     * -1 means the pager is not bound yet; removeTab treats -1 as "no position" and returns early.
     */
    val currentPosition: Int get() = if (hasViewPager) viewPager.currentItem else -1

    open fun bindView(view: View, fragmentManager: FragmentManager) {
        ButterKnife.bind(this, view)
        setupAdapter(fragmentManager)
    }

    fun bindActivity(activity: Activity, fragmentManager: FragmentManager) {
        ButterKnife.bind(this, activity)
        setupAdapter(fragmentManager)
    }

    private fun setupAdapter(fragmentManager: FragmentManager) {
        val defaultPosition = getDefaultPosition()
        // Position 0 is the pager's natural start, so the load blocking below applies
        // only when a later page is requested.
        val hasDefaultPosition = defaultPosition > 0
        // The callback receives fragments from the adapter; when the default position is above 0,
        // each one is kept from loading, so pages passed on the way to the default page stay idle.
        adapter = FragmentTabAdapter(fragmentManager, { f ->
            if (hasDefaultPosition) {
                f.setLoadAllowed(false)
            }
        })
        // The subclass fills the adapter here, so setupTabs and the count check below see its
        // pages.
        onAdapterReady(adapter!!)

        setupTabs()
        setupListeners()
        // A default outside the page count is ignored and the pager stays on page 0; for example,
        // a default of 3 with 3 pages is skipped.
        if (defaultPosition < adapter!!.count) {
            viewPager.setCurrentItem(defaultPosition, false)
        }

        // once the pager has laid out, drop the listener and let every fragment load
        if (hasDefaultPosition) {
            // Runs after the pager's first layout, so pages created while jumping to the default
            // position have already been blocked from loading.
            viewPager.post {
                adapter!!.apply {
                    // Clearing the listener means fragments created later are no longer blocked
                    // from loading.
                    setListener(null)
                    fragments().forEach { it.setLoadAllowed(true) }
                }
            }
        }
    }

    fun registerIndicator(indicator: SegmentCountSetter) {
        adapter?.let {
            // Pushes the adapter count on every data change; the indicator gets no count until the
            // first change.
            it.registerDataSetObserver(object : DataSetObserver() {
                override fun onChanged() {
                    indicator.setSegmentCount(it.count)
                }
            })
        }
    }

    protected fun addFragmentTab(fragment: FRAGMENT, title: String, position: Int) {
        adapter?.let {
            it.addFragment(fragment, title, position, true)

            var tabTitle = createTab(title)

            tabLayout.addTab(tabTitle, position, false)

            // The current item is read after the delay. For example, with current item 2,
            // inserting at 1 selects tab 3, which is the same fragment shifted right; inserting at
            // 3 leaves the selection alone.
            tabLayout.postDelayed({
                with(viewPager.currentItem) {
                    if (position <= this) {
                        tabLayout.getTabAt(this + 1)?.select()
                    }
                }
            }, 200)
        }
    }

    protected fun removeTab(position: Int) {
        if (position == -1) return
        adapter?.let {
            // Read before removal, because removal shifts the indices.
            val currentItem = viewPager.currentItem
            it.removeTab(position)

            tabLayout.removeTabAt(position)

            tabLayout.postDelayed({
                // With current item 2: removing 1 selects 1 (same fragment), removing 2 selects 1
                // (the previous page), removing 3 keeps 2. Removing page 0 while on 0 gives -1,
                // where getTabAt returns null and nothing is selected.
                val p = if (position <= currentItem) {
                    currentItem - 1
                } else {
                    currentItem
                }

                tabLayout.getTabAt(p)?.select()
            }, 200)
        }
    }

    protected abstract fun setupTabs()

    protected open fun createTab(title: String): TabLayout.Tab {
        return tabLayout.newTab().setText(title)
    }

    private fun setupListeners() {
        tabLayout.addOnTabSelectedListener(object : OnTabSelectedAdapter() {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                viewPager.setCurrentItem(tab!!.position, true)
                this@PagerFragmentPresenter.onTabSelected(tab)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                dispatchFragmentEvent(null)
            }
        })

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // This check stops the tab and page listeners from selecting each other in a loop;
                // an index with no tab falls back to tab 0.
                if (position != tabLayout.selectedTabPosition) {
                    with(tabLayout) {
                        (getTabAt(position) ?: getTabAt(0))?.select()
                    }
                }
            }
        })
    }

    protected open fun onTabSelected(tab: TabLayout.Tab) {
        // do nothing
    }

    protected open fun getDefaultPosition() = 0

    /**
     * Only acts on TabTextView children of custom tab views: the given tab's text gets scale,
     * every other tab's text is reset to 1.
     */
    protected fun TabLayout.changeTabTextSize(tab: TabLayout.Tab, scale: Float) {
        (0 until tabCount)
                .map { getTabAt(it) }
                .forEach { tabItem ->
                    (tabItem?.customView as? ViewGroup)?.let { tabView ->
                        for (i in 0 until tabView.childCount) {
                            (tabView.getChildAt(i) as? TabTextView)?.also {
                                val targetScale = when (tab) {
                                    tabItem -> scale
                                    else -> 1F
                                }
                                it.updateAllScale(targetScale)
                            }
                        }
                    }
                }
    }

    fun setUserVisible(visible: Boolean) {
        adapter?.let {
            for (i in 0 until it.count) {
                // Every fragment gets the parent visibility, but only the current one gets the
                // user-visible hint.
                it.getFragment(i).setParentVisible(visible)
            }

            getCurrentFragment()?.setUserVisibleHint(visible)
        }
    }

    protected abstract fun onAdapterReady(adapter: FragmentTabAdapter<FRAGMENT>)

    fun dispatchFragmentEvent(callback: PageSmoothScroller.ScrollCallback?) {
        getCurrentFragment()?.dispatchRefresh(callback)
    }

    fun getCurrentFragment(): FRAGMENT? {
        val adapter = adapter ?: return null
        if (!hasViewPager) return null
        val position = viewPager.currentItem
        // Returns null for an empty adapter or for a pager index past the adapter's count, such as
        // after a removal.
        return if (position < 0 || adapter.count <= position) {
            null
        } else {
            adapter.getFragment(position)
        }
    }
}
