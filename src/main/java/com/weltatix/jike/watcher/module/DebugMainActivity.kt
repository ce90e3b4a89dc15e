/*
 * Hosts the debug viewer: a toolbar with a search action, a bottom tab bar, and a view pager that
 * shows the network, event and log fragments. The fragments map keys double as pager positions and
 * tab indices. Listeners in both directions keep the tab bar and the pager on the same index.
 * Search submits and closes go to whichever fragment the pager currently shows, through its
 * applyQuery.
 */
package com.weltatix.jike.watcher.module

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.weltatix.jike.core.BaseActivity
import com.weltatix.jike.core.lifecycle.OnTabSelectedAdapter
import io.belvinor.jellow.R
import com.weltatix.jike.watcher.module.base.BaseQueryFragment
import com.weltatix.jike.watcher.module.event.EventFragment
import com.weltatix.jike.watcher.module.http.HttpListFragment
import com.weltatix.jike.watcher.module.log.LogFragment

class DebugMainActivity : BaseActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var tabLayout: TabLayout
    internal lateinit var viewPager: ViewPager
    private var searchView: SearchView? = null

    private lateinit var fragmentPagerAdapter: FragmentPagerAdapter

    private val httpFragment = HttpListFragment()
    private val eventFragment = EventFragment()
    private val logFragment = LogFragment()
    /**
     * Keys must run from 0 to count minus 1 in tab order, because getItem, getCount and the search
     * code look fragments up by pager position. getValue throws for a missing key.
     */
    internal val fragments = hashMapOf<Int, BaseQueryFragment>(Pair(0, httpFragment), Pair(1, eventFragment), Pair(2, logFragment))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watcher_main)
        initViews()
    }

    private fun initViews() {
        initToolbar()
        // The tab bar must exist before the pager, because initViewPager attaches a page listener
        // to it and reads its height.
        initTabLayout()
        initViewPager()
    }

    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "小儿子"
    }

    private fun initTabLayout() {
        tabLayout = findViewById(R.id.bottom_tab_layout)
        tabLayout.addTab(tabLayout.newTab().setText("网络"))
        tabLayout.addTab(tabLayout.newTab().setText("事件"))
        tabLayout.addTab(tabLayout.newTab().setText("日志"))

        tabLayout.addOnTabSelectedListener(object : OnTabSelectedAdapter() {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                viewPager.currentItem = tab!!.position
            }
        })
    }

    private fun initViewPager() {
        this.viewPager = findViewById(R.id.lay_container)
        val manager = supportFragmentManager
        fragmentPagerAdapter = object : FragmentPagerAdapter(manager) {
            // FragmentPagerAdapter only calls this when no fragment is stored for the position
            // yet, and it returns these field instances.
            override fun getItem(position: Int): Fragment = fragments[position]!!

            override fun getCount(): Int = fragments.size
        }

        viewPager.adapter = fragmentPagerAdapter
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // Keep the pager content clear of the bottom tab bar
        tabLayout.post {
            // The padding is set in a posted block so the tab bar's height is read after layout.
            // Read directly during onCreate, the height would still be zero.
            viewPager.setPadding(viewPager.paddingLeft, viewPager.paddingTop, viewPager.paddingRight, tabLayout.height)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val searchItem = menu.add("搜索")
        // The search view exists only after the menu is built, so it stays null until then, and
        // setupSearchListener guards it with let.
        searchView = SearchView(toolbar.context)
        searchItem.actionView = searchView
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        setupSearchListener()
        return super.onCreateOptionsMenu(menu)
    }

    private fun setupSearchListener() = searchView?.let {
        it.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Typing alone runs no query. Returning false leaves the text change to SearchView's
            // default handling.
            override fun onQueryTextChange(query: String): Boolean = false

            override fun onQueryTextSubmit(query: String): Boolean {
                fragments.getValue(viewPager.currentItem).applyQuery(query)
                return true
            }
        })
        it.setOnCloseListener(CloseListener(it, this))
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
