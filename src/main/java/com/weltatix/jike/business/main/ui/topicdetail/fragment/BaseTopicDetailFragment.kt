/*
 * Abstract base for topic detail list fragments. When the view is built it adds scroll and load
 * listeners and the slide helper to the list. Callers can toggle the empty view, force a reload,
 * or hand a scroll-to-top callback to the list.
 */
package com.weltatix.jike.business.main.ui.topicdetail.fragment

import android.view.View
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller
import com.weltatix.jike.ui.fragment.ScrollListFragment
import io.belvinor.android.sdk.widget.slide.ViewScrollUtils

abstract class BaseTopicDetailFragment : ScrollListFragment() {
    private var refreshEnabled = true

    fun setRefreshEnabled(enabled: Boolean) {
        refreshEnabled = enabled
    }

    /**
     * Returns true until setRefreshEnabled(false) is called, so the empty view stays hidden by
     * default.
     */
    override fun isEmptyViewHidden(): Boolean = refreshEnabled

    override fun initView(view: View) {
        super.initView(view)

        recyclerView.configRvScrollListener()
        recyclerView.configOnLoadListener()
        ViewScrollUtils.setup(recyclerView)
    }

    fun forceRefresh() = recyclerView.refresh()

    override fun scrollToTop(callback: PageSmoothScroller.ScrollCallback?) = recyclerView.addSwitchCallback(callback)
}
