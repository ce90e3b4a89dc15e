/*
 * Backs a ScrollTarget with a LoadMoreRecyclerView. The offset comes from the recycler's computed
 * vertical scroll offset, and the top state comes from its visibility-to-user flag and visibility
 * listener. Scroll events arrive through a single scroll listener that this object owns.
 */
package com.weltatix.jike.business.scroll.target

import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.view.LoadMoreRecyclerView

class RecyclerScrollTarget(private val recyclerView: LoadMoreRecyclerView<*>) : BaseScrollTarget(recyclerView) {

    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun isAtTop(): Boolean {
        return recyclerView.isVisibleToUser
    }

    override fun getScrollOffset(): Int {
        return recyclerView.computeVerticalScrollOffset()
    }

    override fun addScrollListener(listener: () -> Unit) {
        // Only one wrapped listener is kept: adding a new one first removes the previous one.
        // clearScrollListener removes only that listener and leaves others on the recycler
        // untouched.
        clearScrollListener()
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                listener()
            }
        }
        recyclerView.addOnScrollListener(scrollListener!!)
    }

    override fun clearScrollListener() {
        scrollListener?.let {
            recyclerView.removeOnScrollListener(it)
            scrollListener = null
        }
    }

    override fun addAtTopListener(listener: (visible: Boolean) -> Unit) {
        recyclerView.setVisibilityListener(listener)
    }

    override fun removeScrollListener(listener: () -> Unit) {
        recyclerView.addDataCallback(listener)
    }
}
