/*
 * Adapts a ListWidget into a LoadMoreListView. The factory wraps the delegate in a private
 * subclass that gets its pages from the delegate's fetch. The delegate can also decide load-more
 * enabling, the layout manager, the failure view and touch interception, and the base behavior
 * applies whenever it returns null.
 */
package com.weltatix.jike.view.widget.loadmore

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.core.domain.PagedDataWrapper
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.view.widget.LoadMoreListView
import io.reactivex.Observable

object LoadMoreFactory {

    @JvmStatic
    fun <DATA : ClientItem> create(delegate: ListWidget<DATA>): LoadMoreListView<DATA, out PagedDataWrapper<List<DATA>>> {
        return LoadMoreWrapper(delegate, delegate.context)
    }

    private class LoadMoreWrapper<DATA : ClientItem>(private val delegate: ListWidget<DATA>, context: Context)
        : LoadMoreListView<DATA, PagedDataWrapper<List<DATA>>>(context) {

        override fun requestPage(loadMoreKey: Any?): Observable<out PagedDataWrapper<List<DATA>>> {
            return delegate.fetch(loadMoreKey)
        }

        /**
         * A null from canLoadMore means the delegate leaves the choice to the base class's
         * setting.
         */
        override val isLoadMoreEnabled: Boolean
            get() = delegate.canLoadMore() ?: super.isLoadMoreEnabled

        override fun createLayoutManager(): RecyclerView.LayoutManager {
            // the view's constructor asks for it before delegate is set: the default applies then
            return (delegate as ListWidget<DATA>?)?.createLayoutManager(this) ?: super.createLayoutManager()
        }

        override fun createFailureView(parent: FrameLayout): View {
            // The base failure view is passed as a lambda, so it is built only if the delegate's
            // transformLayout invokes it.
            return delegate.transformLayout(parent) { super.createFailureView(parent) }
        }

        override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
            return delegate.shouldInterceptTouch(e) ?: super.onInterceptTouchEvent(e)
        }
    }
}
