/*
 * A RecyclerView that smooth-scrolls to a position with a faster custom scroller, swallows touch
 * input while that scroll runs, and reports the outcome to a PageSmoothScroller.ScrollCallback.
 * scrollToPositionAndLoad records the callback in pendingRequests and stores a completion lambda
 * in pendingCallback. onScrollStateChanged runs that lambda with true once the list goes idle.
 * Removing the callback from pendingRequests before calling it means each registration gets onStop
 * at most once. The class also keeps a list of fake-scroll listeners that are notified on demand,
 * and its companion builds grid managers whose span sizes come from adapter view types.
 */
package com.weltatix.jike.core.scaffold.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.core.click.view.NightRecyclerView
import com.weltatix.jike.core.util.ContextUtils

open class FakeScrollRecyclerView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NightRecyclerView(context, attrs, defStyleAttr) {

    /**
     * While true, onTouchEvent consumes every event. It is set when a smooth scroll starts and
     * cleared by the completion lambda or by the posted idleAction.
     */
    private var touchBlocked = false

    /**
     * The completion lambda for the current smooth scroll. It is invoked with true and cleared on
     * the next idle state, and each new scroll replaces it.
     */
    private var pendingCallback: ((Boolean) -> Unit)? = null

    /**
     * Callbacks still waiting for onStop; the remove call in the completion lambda succeeds only
     * once per entry.
     */
    private val pendingRequests = ArrayList<PageSmoothScroller.ScrollCallback>()

    private val idleAction = { touchBlocked = false }

    private val scrollListeners = ArrayList<FakeScrollListener>()

    init {
        // This runs during construction, so an override of createLayoutManager must not depend on
        // fields of the subclass.
        layoutManager = createLayoutManager()
    }

    protected open fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    /**
     * This throws if the layout manager is not a LinearLayoutManager; GridLayoutManager passes
     * because it extends it.
     */
    val linearLayoutManager: LinearLayoutManager
        get() = layoutManager as LinearLayoutManager


    /**
     * True only if the item is laid out and its decorated top (or left) minus its margin equals
     * the padding. For example, decorated top 24, margin 8 and padding 16 gives 16 == 16. An item
     * that is not laid out gives false.
     */
    private fun isItemAtTop(position: Int): Boolean {
        val lm = linearLayoutManager
        val view = lm.findViewByPosition(position)
        if (view != null) {
            val layoutParams = view.layoutParams as RecyclerView.LayoutParams
            return if (lm.orientation == RecyclerView.VERTICAL) {
                lm.getDecoratedTop(view) - layoutParams.topMargin == lm.paddingTop
            } else {
                lm.getDecoratedLeft(view) - layoutParams.leftMargin == lm.paddingLeft
            }
        }
        return false
    }

    protected fun createGridLayoutManager(spanCount: Int): GridLayoutManager {
        return newGridLayoutManager(this, spanCount)
    }

    /**
     * With more than five items above, this first jumps close to the top so the smooth scroll
     * stays short. For example, first 40 and last 46 jump to min(6, 5) = 5, then post the scroll
     * to 0 so it runs after layout.
     */
    open fun addSwitchCallback(callback: PageSmoothScroller.ScrollCallback?) {
        val firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
        val visibleCount = linearLayoutManager.findLastVisibleItemPosition() - firstVisiblePosition
        if (firstVisiblePosition > 5) {
            scrollToPosition(Math.min(visibleCount, 5))
            this.post {
                scrollToPositionAndLoad(0, callback)
            }
        } else {
            if (linearLayoutManager.itemCount == 0) {
                callback?.onStop(false)
            } else {
                scrollToPositionAndLoad(0, callback)
            }
        }

    }

    fun scrollToTop() {
        scrollToPosition(0)
    }

    /**
     * The lambda is invoked before it is nulled.
     */
    override fun onScrollStateChanged(state: Int) {
        if (state == SCROLL_STATE_IDLE) {
            pendingCallback?.apply {
                this(true)
                pendingCallback = null
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (touchBlocked) {
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    fun dispatchFakeScroll() {
        scrollListeners.forEach { it.onFakeScroll() }
    }

    fun addFakeScrollListener(fakeScrollListener: FakeScrollListener) {
        scrollListeners.add(fakeScrollListener)
    }

    fun removeFakeScrollListener(fakeScrollListener: FakeScrollListener) {
        scrollListeners.remove(fakeScrollListener)
    }

    fun scrollToPositionAndLoad(position: Int, callback: PageSmoothScroller.ScrollCallback?) {
        // Any position at or beyond itemCount fails at once with onStop(false), and nothing is
        // registered.
        val adapterLastPosition = linearLayoutManager.itemCount
        if (position >= adapterLastPosition) {
            callback?.onStop(false)
            return
        }

        callback?.apply {
            pendingRequests.add(this)
        }

        // Whatever the result, touch input is unblocked.
        val executorCallback = { success: Boolean ->
            val nonNullCallback = callback
            if (nonNullCallback != null && pendingRequests.remove(nonNullCallback)) {
                nonNullCallback.onStop(success)
            }
            touchBlocked = false
        }

        // If the item is already flush with the start, no scroll happens and the callback gets
        // onStop(false) synchronously.
        if (!isItemAtTop(position)) {
            touchBlocked = true
            val scroller = object : PageSmoothScroller(context, callback?.isCancelable()
                    ?: false) {
                override fun calculateTimeForScrolling(distance: Int): Int {
                    // This scales the base duration, so 500 ms becomes 300 ms.
                    return (0.6f * super.calculateTimeForScrolling(distance)).toInt()
                }

                override fun calculateTimeForDeceleration(dt: Int): Int {
                    return 200
                }

                // -1 is SNAP_TO_START, which aligns the target to the start edge, the same
                // condition isItemAtTop checks.
                override fun getHorizontalSnapPreference(): Int {
                    return -1
                }

                override fun getVerticalSnapPreference(): Int {
                    return -1
                }
            }.apply { targetPosition = position }
            // stopScroll runs before pendingCallback is replaced. If a scroll was already running,
            // its move to idle completes the previous lambda, not the new one.
            stopScroll()
            linearLayoutManager.startSmoothScroll(scroller)
            pendingCallback = executorCallback
            // idleAction is posted now and again after 1000 ms, clearing touchBlocked even if the
            // scroll never reports idle.
            ContextUtils.post(context, CallbackRunnable(idleAction))
            ContextUtils.postDelayed(context, CallbackRunnable(idleAction), 1000L)
        } else {
            executorCallback(false)
        }
    }

    /**
     * This requires that an adapter is set and that it is a BaseAdapter; otherwise it throws.
     */
    override fun getAdapter(): BaseAdapter<*, *> = (super.getAdapter() as BaseAdapter<*, *>?)!!

    companion object Helper {

        private fun newGridLayoutManager(recycler: FakeScrollRecyclerView, spanCount: Int): GridLayoutManager {
            return recycler.run {
                GridLayoutManager(context, spanCount).apply {
                    setSpanSizeLookup(AdapterSpanSizeLookup(this@run, this))
                }
            }
        }

        /**
         * This returns the nearest enclosing FakeScrollRecyclerView, never v itself, or null at
         * the root.
         */
        fun findParentRecycler(v: View): FakeScrollRecyclerView? {
            var parent = v.parent as? View
            while (parent != null) {
                if (parent is FakeScrollRecyclerView) {
                    return parent
                }
                parent = parent.parent as? View
            }
            return null
        }

        class AdapterSpanSizeLookup(
                private val recycler: FakeScrollRecyclerView,
                private val manager: GridLayoutManager
        ) : GridLayoutManager.SpanSizeLookup() {
            /**
             * Types -3 and -4 take the full row. Type -5 and special types take the full row only
             * when dataCount divides evenly: spanCount 3 with dataCount 6 gives 3, and with 7
             * gives 1.
             */
            override fun getSpanSize(position: Int): Int {
                val adapter = recycler.getAdapter()
                val type = adapter.getItemViewType(position)
                return if (type == -2) {
                    1
                } else if (type == -5 || adapter.isSpecialType(type)) {
                    if (adapter.dataCount() % manager.spanCount == 0) manager.spanCount else 1
                } else if (type == -3 || type == -4) {
                    manager.spanCount
                } else {
                    1
                }
            }
        }
    }

    interface FakeScrollListener {
        fun onFakeScroll()
    }

}
