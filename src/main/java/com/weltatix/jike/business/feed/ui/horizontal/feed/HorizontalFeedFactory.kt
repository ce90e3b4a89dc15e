/*
 * Builds the two parts a horizontal feed row needs: a paging list view that loads recommendations
 * from FeedApi, and an adapter with card binders for three data classes. The caller's viewBinder
 * chooses the layout and holder for each class, and a class it maps to null is not registered.
 * While the user drags sideways, the list view tells its parent not to intercept touches, so
 * horizontal swipes stay inside the strip. The adapter turns off loading and section rows and
 * reports a page size of zero.
 */
package com.weltatix.jike.business.feed.ui.horizontal.feed

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.FunctionalCard
import com.weltatix.jike.data.server.meta.recommend.item.RecommendUserCard
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.model.api.FeedApi
import com.weltatix.jike.view.widget.DragDirectionDetector
import com.weltatix.jike.view.widget.LoadMoreListView
import io.reactivex.Observable

class HorizontalFeedFactory {

    /**
     * The item view is kept so the list can reach its parent during touch handling, and its
     * context is used to build the list.
     */
    fun createList(itemView: View): LoadMoreListView<TypeNeo, TypeNeoListResponse> {
        return HorizontalFeedList(itemView, itemView.context)
    }

    fun createAdapter(viewBinder: (Class<out TypeNeo>) -> Pair<Int, (View, ItemList<*>) -> ExposureViewHolder<*>>?): FeedAdapter {
        val adapter = HorizontalFeedAdapter()

        // Asks viewBinder about the class and, only when a pair comes back, wraps the layout id
        // and holder factory in a BaseCardBinder.
        fun register(clazz: Class<out TypeNeo>) {
            viewBinder.invoke(clazz)?.run {
                adapter.register(clazz, BaseCardBinder(first, second))
            }
        }

        register(RecommendUserCard::class.java)
        register(User::class.java)
        register(FunctionalCard::class.java)
        return adapter
    }

    private class HorizontalFeedList(private val itemView: View, context: Context) : LoadMoreListView<TypeNeo, TypeNeoListResponse>(context) {

        private val detector = DragDirectionDetector()

        override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
            // This runs on every intercepted event, so the parent is blocked for horizontal drags
            // and allowed again for other drags. A view with no parent skips it.
            itemView.parent?.requestDisallowInterceptTouchEvent(detector.isHorizontalDrag(e))

            return super.onInterceptTouchEvent(e)
        }

        /**
         * The page argument goes unchanged to the horizontal recommendation endpoint.
         */
        override fun requestPage(page: Any?): Observable<out TypeNeoListResponse> {
            return FeedApi.fetchHorizontalRecommends(page)
        }
    }

    private class HorizontalFeedAdapter : FeedAdapter() {

        override fun isLoadingEnabled(): Boolean {
            return false
        }

        override fun isSectionEnabled(): Boolean {
            return false
        }

        override fun getPageSize(): Int {
            return 0
        }

    }
}
