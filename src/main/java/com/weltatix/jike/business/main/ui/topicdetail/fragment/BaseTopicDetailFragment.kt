package com.weltatix.jike.business.main.ui.topicdetail.fragment

import android.view.View
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller
import com.weltatix.jike.ui.fragment.ScrollListFragment
import io.belvinor.android.sdk.widget.slide.configSlideChildTypeSlider

abstract class BaseTopicDetailFragment : ScrollListFragment() {
    private var refreshEnabled = true

    fun setRefreshEnabled(enabled: Boolean) {
        refreshEnabled = enabled
    }

    /**
     * While refresh is enabled the empty view stays hidden; disabling refresh lets it show.
     */
    override fun isEmptyViewHidden(): Boolean = refreshEnabled

    override fun initView(view: View) {
        super.initView(view)

        runWhenReady(recyclerView)
        dispatchRefresh(recyclerView)
        recyclerView.configSlideChildTypeSlider()
    }

    /**
     * Forces a load even when the list is already visible.
     */
    fun refresh2() = recyclerView.handleVisibility(true, forceLoad = true)

    override fun addScrollCallback(callback: PageSmoothScroller.ScrollCallback) = recyclerView.addSwitchCallback(callback)
}
