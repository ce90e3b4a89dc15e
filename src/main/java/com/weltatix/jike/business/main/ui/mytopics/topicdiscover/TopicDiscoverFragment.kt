/*
 * Builds a topic discovery screen: a category list that is not paged, loaded from TopicApi, beside
 * a view pager with one TopicDiscoverListFragment per category. The order is loadContent, then
 * initCategoryList, then the list's refresh; onLoadFinished then rebuilds the pages from the
 * loaded items. The clicked flag on each TopicCategory is the shared selection state: the load
 * marks the first one, and a click moves the mark and jumps the pager to the same index.
 * Pull-to-refresh always targets the topic list of the page currently shown.
 */
package com.weltatix.jike.business.main.ui.mytopics.topicdiscover

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.topic.TopicCategory
import com.weltatix.jike.helper.PlaceholderViews
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.adapter.FragmentTabAdapter
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.RgViewPager
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import io.belvinor.jellow.R
import io.reactivex.Observable

class TopicDiscoverFragment : BaseFragment() {

    @BindView(R.id.lay_container)
    lateinit var layContainer: ViewGroup
    @BindView(R.id.lay_content)
    lateinit var layContent: View
    @BindView(R.id.lay_error_container)
    lateinit var layErrorContainer: ViewGroup
    @BindView(R.id.view_pager)
    lateinit var viewPager: RgViewPager
    @BindView(R.id.lay_pull_refresh)
    lateinit var layPullRefresh: PullRefreshLayout<Topic>

    private lateinit var adapter: BaseListAdapter<TopicDiscoverCategoryViewHolder, TopicCategory>
    private lateinit var topicCategoryRecyclerView: LoadMoreRecyclerView<TopicCategory>
    private lateinit var pageAdapter: FragmentTabAdapter<TopicDiscoverListFragment>

    override fun getLayoutRes(): Int {
        return R.layout.fragment_topic_discover
    }

    override fun initView(view: View) {
        layPullRefresh.attachView(layContent, R.id.pull_target, false)
        // pageAdapter is only assigned in refreshPages, so until categories load there is no list
        // to pull. The isInitialized check returns null instead of throwing on the uninitialized
        // lateinit property.
        layPullRefresh.setRecyclerViewFunc {
            if (!this::pageAdapter.isInitialized) return@setRecyclerViewFunc null
            val currentItem = viewPager.currentItem
            // Guards against a pager position with no page, e.g. with 3 pages a currentItem of 3
            // yields null.
            if (currentItem in 0 until pageAdapter.count) {
                (pageAdapter.getFragment(currentItem) as TopicDiscoverListFragment?)?.topicListView()
            } else {
                null
            }
        }
    }

    override fun loadContent() {
        initCategoryList()
        // Pages are switched from the category click handler rather than by scrolling the pager.
        viewPager.setCanScroll(false)
    }

    private fun initCategoryList() {
        adapter = object : BaseListAdapter<TopicDiscoverCategoryViewHolder, TopicCategory>(TopicDiscoverCategoryViewHolder::class.java) {
            override fun createItemHolder(parent: ViewGroup): TopicDiscoverCategoryViewHolder {
                return object : TopicDiscoverCategoryViewHolder(
                        ViewUtils.inflate(parent.context, R.layout.list_item_topic_category, parent),
                        this) {
                    override fun bindViews() {
                        super.bindViews()
                        itemView.clicks()
                                .mapNonNull { data }
                                // clicks on the already selected category are ignored
                                .filter { !it.clicked }
                                .subscribe {
                                    ServiceHub.statService.track(PageTrack.FACTORY.of(
                                            "discover_topic",
                                            currentPageName)
                                            .addParams(mapOf(
                                                    "type" to "category",
                                                    "category" to it.name)))

                                    // Keeps exactly one category marked: clear all, mark the
                                    // clicked one, then redraw so the row backgrounds follow. The
                                    // pager index equals the adapter index because refreshPages
                                    // adds pages in item order, e.g. clicking the third category
                                    // shows page 2.
                                    adapter.items.forEach { category -> category.clicked = false }
                                    it.clicked = true
                                    adapter.notifyDataChanged()
                                    viewPager.setCurrentItem(adapter.indexOfItem(it), false)
                                }
                    }
                }
            }

            override fun isLoadingEnabled() = false

            override fun isCustomLoadingEnabled() = false
        }

        topicCategoryRecyclerView = object : LoadMoreRecyclerView<TopicCategory>(rgActivity) {

            // Categories arrive in a single request, with no further pages.
            override val isLoadMoreEnabled get() = false

            override fun requestPageAt(page: Int): Observable<List<TopicCategory>> {
                // Marking the first category makes the initial selection match the first page. An
                // empty list marks nothing.
                return TopicApi.listTopicCategories()
                        .map {
                            // the first category starts out selected
                            it.firstOrNull()?.clicked = true
                            it
                        }
                        .doOnNext {
                            // A successful load clears any error view left by an earlier failure.
                            layErrorContainer.removeAllViews()
                            layErrorContainer.visibility = View.GONE
                        }
                        .doOnError {
                            // The error view is replaced, not stacked, and its retry action
                            // reloads the category list.
                            layErrorContainer.removeAllViews()
                            layErrorContainer.addView(PlaceholderViews.createErrorView(layErrorContainer) {
                                topicCategoryRecyclerView.refresh()
                            })
                            layErrorContainer.visibility = View.VISIBLE
                        }
            }

            override fun onLoadFinished() {
                super.onLoadFinished()
                // Pages are rebuilt after each load so they match the categories now in the
                // adapter.
                this@TopicDiscoverFragment.refreshPages()
            }
        }

        topicCategoryRecyclerView.setAdapter(adapter)
        layContainer.addView(topicCategoryRecyclerView, 0)
        topicCategoryRecyclerView.refresh()
    }

    private fun refreshPages() {
        // childFragmentManager needs the fragment to be attached, so a load that finishes after
        // detaching builds nothing.
        if (!isAdded) {
            return
        }
        // With no categories the pager keeps whatever adapter it already had.
        val list = adapter.items.takeIf { it.isNotEmpty() } ?: return
        // A fresh adapter on each rebuild replaces every earlier page rather than appending to it.
        pageAdapter = FragmentTabAdapter<TopicDiscoverListFragment>(childFragmentManager)
        list.forEach { item ->
            val fragment = TopicDiscoverListFragment()
            fragment.arguments = Bundle().apply {
                // Each page receives its category as a parcelable under the key "data", and the
                // category name becomes the tab title.
                putParcelable("data", item)
            }
            pageAdapter.addFragment(fragment, (item as TopicCategory).name)
        }
        viewPager.adapter = pageAdapter
    }

    override fun isPageTrackingEnabled() = false

    override fun isLoadOnVisible(): Boolean = true

    override fun getPageName(): String {
        return "DISCOVER_TOPIC"
    }
}
