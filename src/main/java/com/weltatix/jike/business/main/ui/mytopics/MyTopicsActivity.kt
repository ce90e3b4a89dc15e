/*
 * Hosts two topic tabs in a pager and adds a search action to the toolbar. setupContent builds
 * MyTopicsPagerPresenter with a start tab taken from the intent and keeps it. Later toolbar taps
 * and parent-page lookups go through that stored presenter.
 */
package com.weltatix.jike.business.main.ui.mytopics

import android.view.Menu
import android.view.MenuItem
import android.view.View
import butterknife.BindView
import com.weltatix.jike.business.search.model.SearchParam as SearchOption
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.activity.ViewCacheActivity
import io.belvinor.jellow.R

class MyTopicsActivity : ViewCacheActivity() {

    companion object

    @BindView(R.id.view_pager)
    lateinit var viewPager: View

    private var pagerPresenter: MyTopicsPagerPresenter? = null

    override fun getLayoutResId(): Int = R.layout.activity_my_topics

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // 搜索
        menu.add(R.string.menu_search)
                .setIcon(R.drawable.ic_navbar_search)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setOnMenuItemClickListener {
                    // The search opens on the topic-discover tab with its search bar showing;
                    // returning true marks the click as handled.
                    val searchOption = SearchOption.createBuilder(SearchOption.SearchTab.TOPIC_DISCOVER)
                            .showSearchBar(true)
                            .hint(ServiceHub.application.getString(R.string.discover_topic_hint))
                            .build()
                    Navigator.openSearch(context, searchOption)
                    true
                }
        return super.onCreateOptionsMenu(menu)
    }

    override fun setupContent() {
        super.setupContent()

        StatusBarUtils.setContentTopMargin(viewPager)

        // 初始化 viewPager
        val fragmentPresenter = MyTopicsPagerPresenter(this,
                if (intent.getStringExtra("tabName") == "TAB_TOPIC_DISCOVER") 1 else 0)
        // The presenter starts on index 1 only for a tabName extra of TAB_TOPIC_DISCOVER; any
        // other value, including a missing extra, gives 0.
        fragmentPresenter.bindActivity(this, supportFragmentManager)
        pagerPresenter = fragmentPresenter
    }

    override fun onToolbarTap(callback: PageSmoothScroller.ScrollCallback?) {
        // The scroll callback is ignored; before setupContent has run, pagerPresenter is null and
        // the tap does nothing.
        pagerPresenter?.dispatchFragmentEvent(null)
    }

    override fun getParentPage() = pagerPresenter?.getCurrentFragment()

}
