/*
 * A message list that can block touch input and hold back programmatic smooth scrolls while touch
 * is blocked. The custom layout manager sends each smoothScrollToPosition request either to a
 * scroller that snaps to the start or, while touch is disabled, into pendingPosition. A later
 * setTouchEnable(true) replays that stored position once and then clears it. Loading more pages
 * continues only while loadMoreKey is non-null.
 */
package com.weltatix.jike.business.video.ui.widget

import android.content.Context
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.response.message.MessageListResponse
import com.weltatix.jike.view.widget.LoadMoreListView

abstract class LockableMessageListView(context: Context) : LoadMoreListView<Message, MessageListResponse>(context) {

    /**
     * 是否允许触摸
     */
    private var touchEnable: Boolean = true

    // Scroll target requested while touch was disabled, replayed once it is enabled again
    private var pendingPosition = NO_POSITION

    fun setTouchEnable(touchEnable: Boolean) {
        this.touchEnable = touchEnable
        if (touchEnable && pendingPosition != NO_POSITION) {
            smoothSnapToPosition(pendingPosition)
            pendingPosition = NO_POSITION
        }
    }

    /**
     * While touch is disabled this returns true without calling super, so the event counts as
     * consumed and no child view or scroll handling sees it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent) = !touchEnable || super.dispatchTouchEvent(ev)

    override val canLoadMore: Boolean get() = loadMoreKey != null

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return object : LinearLayoutManager(context) {

            override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
                if (touchEnable) {
                    smoothSnapToPosition(position)
                } else {
                    // Only the latest request is kept, so several scrolls while touch is locked
                    // collapse into one.
                    pendingPosition = position
                }
            }
        }
    }

    private fun smoothSnapToPosition(position: Int) {
        object : LinearSmoothScroller(context) {
            /**
             * SNAP_TO_START brings the target item's top edge to the list's top, not just into
             * view.
             */
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }.apply { targetPosition = position }
                .also {
                    // If no layout manager is attached, the scroller is built but never started.
                    layoutManager?.startSmoothScroll(it)
                }
    }
}
