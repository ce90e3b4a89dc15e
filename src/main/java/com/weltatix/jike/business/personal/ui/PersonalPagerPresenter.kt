/*
 * Sets up a two-tab pager for a user's profile, made of a PersonalPageFragment and a
 * PersonalProfileFragment. Both fragments get the user's username and the isParentVisible flag,
 * and the first also gets the stats count. setupTabs rebuilds the tab row with custom badge-layout
 * tabs that carry the same titles as the fragments. bindView applies the selected-tab text size to
 * the default tab. The refresh and reload methods forward to the current fragment or to the second
 * page.
 */
package com.weltatix.jike.business.personal.ui

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TabLayout
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.ui.adapter.FragmentTabAdapter
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.ui.presenter.PagerFragmentPresenter
import io.belvinor.android.sdk.attr.withArguments
import io.belvinor.jellow.R

open class PersonalPagerPresenter(context: Context, private val user: User)
    : PagerFragmentPresenter<BaseFragment>(context) {

    override fun bindView(view: View, fragmentManager: FragmentManager) {
        super.bindView(view, fragmentManager)
        // onTabSelected is called directly here, so the default tab's text is enlarged at bind
        // time and not only when a tab is later selected.
        tabLayout.getTabAt(getDefaultPosition())?.let {
            onTabSelected(it)
        }
    }

    override fun onAdapterReady(adapter: FragmentTabAdapter<BaseFragment>) {
        adapter.addFragment(PersonalPageFragment().withArguments("username" to user.username, "stats_count" to user.statsCount, "parentVisibleToUser" to isParentVisible()), "动态")
        adapter.addFragment(PersonalProfileFragment().withArguments("username" to user.username, "parentVisibleToUser" to isParentVisible()), "档案")
        viewPager.adapter = adapter
    }

    override fun setupTabs() {
        tabLayout.removeAllTabs()
        arrayOf("动态", "档案").forEach {
            tabLayout.addTab(createTab(it))
        }

        viewPager.currentItem = 0
    }

    override fun createTab(title: String): TabLayout.Tab {
        val view = ViewUtils.inflate(context, R.layout.tab_with_badge, tabLayout)
        view.findViewById<TextView>(R.id.lav_tab_title).text = title
        return tabLayout.newTab().setCustomView(view)
    }

    /**
     * This is open and returns false by default; its value is read once, when the fragments are
     * created in onAdapterReady.
     */
    protected open fun isParentVisible() = false

    fun refreshListFragment() {
        // Only list fragments are refreshed, with their load state reset first; other fragment
        // types are ignored.
        getCurrentFragment()?.run {
            (this as? RgListFragment<*>)?.recyclerView?.apply { resetAfterLoad(true); refresh() }
        }
    }

    fun reloadCurrentPage() {
        getCurrentFragment()?.loadIfVisible()
    }

    fun reloadSecondPage() {
        adapter?.let {
            // This guards index 1 so that an adapter holding a single page is skipped.
            if (it.count > 1) {
                it.getFragment(1)?.loadIfVisible()
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        tabLayout.changeTabTextSize(tab, 1.1428572f)
    }

}
