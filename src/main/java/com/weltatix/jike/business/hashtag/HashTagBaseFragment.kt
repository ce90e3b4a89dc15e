/*
 * Base for the hashtag list fragments: once the parent builds the view it attaches scroll and load
 * listeners, defers ready-work by posting to the list, and passes scroll-to-top only while added.
 */
package com.weltatix.jike.business.hashtag

import android.view.View
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller
import com.weltatix.jike.ui.fragment.ScrollListFragment

abstract class HashTagBaseFragment : ScrollListFragment() {
    override fun initView(view: View) {
        super.initView(view)
        recyclerView.configRvScrollListener()
        recyclerView.configOnLoadListener()
    }

    override fun runWhenReady(listener: () -> Unit): Boolean {
        return recyclerView.post(listener)
    }

    override fun scrollToTop(callback: PageSmoothScroller.ScrollCallback?) {
        if (isFragmentAdded) {
            recyclerView?.addSwitchCallback(callback)
        }
    }
}
