/*
 * Base list fragment for pages that sit inside an outer refresh container. It reports the inner
 * RecyclerView's vertical scroll offset through scrollCallback, and it turns the list's load-more
 * resets into loadMoreCallback calls. A subclass must call configRvScrollListener and
 * configOnLoadListener on its LoadMoreRecyclerView, or neither callback ever fires.
 */
package com.weltatix.jike.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.callback.StateListener
import com.weltatix.jike.view.widget.refresh.RefreshTarget

/**
 *
 * 和下拉刷新等功能配合的Fragment
 *
 */
abstract class ScrollListFragment : RgListFragment<RefreshTarget<*>>() {

    /**
     * 监听内部列表滚动
     */
    protected var scrollCallback: ((offset: Int) -> Unit)? = null
        private set

    var loadMoreCallback: (() -> Unit)? = null

    fun setOnScrollCallback(callback: ((offset: Int) -> Unit)?) {
        scrollCallback = callback
    }

    protected fun LoadMoreRecyclerView<*>.configRvScrollListener() {
        addOnScrollListener(scrollListener)
    }

    protected fun LoadMoreRecyclerView<*>.configOnLoadListener() {
        // The state listener runs each state-change callback right away and treats onReset as the
        // signal to request more data.
        setDataListener(object : StateListener {
            override fun onReset() {
                loadMoreCallback?.invoke()
            }

            override fun setOnStateChange(callback: () -> Unit) {
                callback.invoke()
            }
        })
    }

    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // This is the total vertical scroll distance from the top of the list, not the
            // per-event dy, so the callback always gets an absolute position.
            val offset = recyclerView.computeVerticalScrollOffset()
            scrollCallback?.invoke(offset)
        }
    }

    /**
     * 内部处理空列表的显示逻辑
     */
    override fun isEmptyViewHidden(): Boolean {
        // The empty view stays hidden while the fragment is not visible to the user.
        return !isUserVisible()
    }

    override fun shouldAdjustPadding(): Boolean {
        return false
    }

    override fun isPageTrackingEnabled(): Boolean {
        return false
    }

    override fun isLoadOnVisible(): Boolean {
        return true
    }
}
