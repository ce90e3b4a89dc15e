/*
 * Snaps a RecyclerView so the item nearest the middle of its visible area ends up centered, and
 * adds three rules to LinearSnapHelper. A fling may move at most one item away from the item
 * centered when the finger went down. Snap distances are clamped so the list never scrolls past
 * either content end. Reaching idle without any movement still snaps. attachToRecyclerView must be
 * called first: it registers a touch listener that records pendingPosition on each press and a
 * scroll listener that calls snapToTarget.
 */
package com.weltatix.jike.view.widget.snap

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import kotlin.math.max
import kotlin.math.min

/**
 * 和全局的 SnapHelper 类似，需要通过 [attachToRecyclerView] 附加到 RecyclerView 中
 */
class CenterSnapHelper @JvmOverloads constructor(private val snapToStart: Boolean = false) : LinearSnapHelper() {
    private var verticalHelper: OrientationHelper? = null
    private var horizontalHelper: OrientationHelper? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Adapter position centered at the last ACTION_DOWN, or -1 (RecyclerView.NO_POSITION) before
     * any press or when nothing was found; it is kept until the next press.
     */
    private var pendingPosition = -1

    /**
     * Super runs on every call, but the identity check keeps the listeners from being registered
     * twice; the old view loses them before the new view gets them.
     */
    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)

        if (this.recyclerView == recyclerView) {
            return
        }

        this.recyclerView?.let {
            removeListeners()
        }

        this.recyclerView = recyclerView

        if (this.recyclerView != null) addListeners()
    }

    private fun removeListeners() {
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView?.removeOnItemTouchListener(touchListener)
    }

    private fun addListeners() {
        recyclerView?.addOnScrollListener(scrollListener)
        recyclerView?.addOnItemTouchListener(touchListener)
    }

    /**
     * Scrolls the view chosen by findSnapView by the clamped distance from
     * calculateDistanceToFinalSnap, and does nothing when unattached, without a layout manager or
     * already in place.
     */
    fun snapToTarget() {
        val recyclerView = this.recyclerView ?: return
        val layoutManager = recyclerView.layoutManager ?: return

        val target = findSnapView(layoutManager) ?: return
        val snapDistance = calculateDistanceToFinalSnap(layoutManager, target) ?: return

        if (snapDistance[0] != 0 || snapDistance[1] != 0) {
            recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1])
        }
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val recyclerView = this.recyclerView ?: return RecyclerView.NO_POSITION

        // A fling toward an edge the list has already reached can move nothing, so no snap
        // position is offered.
        val scrolling = velocityX < 0 && recyclerView.canScrollHorizontally(-1) ||
                velocityX > 0 && recyclerView.canScrollHorizontally(1) ||
                velocityY < 0 && recyclerView.canScrollVertically(-1) ||
                velocityY > 0 && recyclerView.canScrollVertically(1)

        if (!scrolling) return RecyclerView.NO_POSITION

        val itemCount = layoutManager.itemCount
        if (itemCount == 0) return RecyclerView.NO_POSITION

        val centerView = when {
            layoutManager.canScrollVertically() -> findCenterView(layoutManager, getVerticalHelper(layoutManager))
            layoutManager.canScrollHorizontally() -> findCenterView(layoutManager, getHorizontalHelper(layoutManager))
            else -> null
        } ?: return RecyclerView.NO_POSITION

        val position = layoutManager.getPosition(centerView)
        if (position == RecyclerView.NO_POSITION) return RecyclerView.NO_POSITION

        // vertical is true when the velocity on the scrolling axis is positive; reverseLayout is
        // set below when the scroll vector toward the last item has a negative component.
        val vertical = if (layoutManager.canScrollHorizontally()) velocityX > 0 else velocityY > 0
        var reverseLayout = false

        if (layoutManager is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            val vectorProvider = layoutManager as RecyclerView.SmoothScroller.ScrollVectorProvider?
            val vector = vectorProvider!!.computeScrollVectorForPosition(itemCount - 1)
            if (vector?.x != null && vector.x < 0 || vector?.y != null && vector.y < 0) reverseLayout = true
        }

        // Example: item 5 centered, positive fling, normal layout: vertical true, reverseLayout
        // false, so the target is 6; in a reversed layout it is 4.
        var targetPosition = position + if (reverseLayout == vertical) -1 else 1

        // 目标位置不超过按下时居中位置的前后一项
        if (pendingPosition != RecyclerView.NO_POSITION) {
            // Example: item 3 was centered at the press and a drag brought item 5 to the middle; a
            // positive fling gives 6, which is clamped to 4.
            targetPosition = targetPosition.coerceIn(pendingPosition - 1, pendingPosition + 1)
        }

        return if (targetPosition >= 0 && targetPosition < layoutManager.itemCount) targetPosition else RecyclerView.NO_POSITION
    }

    private fun findCenterView(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper): View? {
        val childCount = layoutManager.childCount
        if (childCount == 0) return null

        // With clipToPadding the middle of the padded area is used, e.g. start 40 and total space
        // 1000 give 540; otherwise half the end coordinate is used.
        val center: Int = if (layoutManager.clipToPadding)
            helper.startAfterPadding + helper.totalSpace / 2
        else
            helper.end / 2

        var result: View? = null
        var minDistance = Integer.MAX_VALUE

        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)
            val distance = Math.abs(helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2 - center)

            // Strict comparison keeps the earlier child when two are equally far from the middle.
            if (distance < minDistance) {
                result = child
                minDistance = distance
            }
        }

        return result
    }

    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        // The cached helper is reused only while it belongs to the same layout manager; otherwise
        // a new one replaces it.
        return if (verticalHelper != null && verticalHelper!!.layoutManager === layoutManager) verticalHelper!! else OrientationHelper.createVerticalHelper(layoutManager)
            .also { verticalHelper = it }
    }

    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return if (horizontalHelper != null && horizontalHelper!!.layoutManager === layoutManager) horizontalHelper!! else OrientationHelper.createHorizontalHelper(layoutManager)
            .also { horizontalHelper = it }
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        // With snapToStart the offsets come from distanceToCenter, which uses the view's raw
        // left/top and measured size rather than decorated bounds.
        val result = if (snapToStart)
            intArrayOf(
                if (layoutManager.canScrollHorizontally())
                    distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager), true)
                else
                    0,
                if (layoutManager.canScrollVertically())
                    distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager), false)
                else
                    0
            )
        else
            super.calculateDistanceToFinalSnap(layoutManager, targetView)

        if (result != null && recyclerView != null) {
            if (layoutManager.canScrollHorizontally()) {
                val scrollX = recyclerView!!.computeHorizontalScrollOffset()
                // maxX is how far the content can still scroll forward. Example: range 3000,
                // offset 2200, width 1080 with 40 padding each side gives 3000 - 2200 - 1000 =
                // -200, raised to 0, so a snap of +150 becomes 0 while -300 stays.
                val maxX = (recyclerView!!.computeHorizontalScrollRange() - scrollX - (layoutManager.width - layoutManager.paddingEnd - layoutManager.paddingStart)).coerceAtLeast(0)

                result[0] = max(-scrollX, min(result[0], maxX))
            }

            if (layoutManager.canScrollVertically()) {
                val scrollY = recyclerView!!.computeVerticalScrollOffset()
                val maxY = (recyclerView!!.computeVerticalScrollRange() - scrollY - (layoutManager.height - layoutManager.paddingBottom - layoutManager.paddingTop)).coerceAtLeast(0)

                // The same clamp applies vertically, so a snap can go neither above the top
                // (-scrollY) nor beyond the remaining vertical range.
                result[1] = max(-scrollY, min(result[1], maxY))
            }
        }

        return result
    }

    private fun distanceToCenter(layoutManager: RecyclerView.LayoutManager, view: View, helper: OrientationHelper, horizontal: Boolean): Int {
        val viewCenter: Int = if (horizontal)
            view.left + view.measuredWidth / 2
        else
            view.top + view.measuredHeight / 2

        val center: Int = if (layoutManager.clipToPadding)
            helper.startAfterPadding + helper.totalSpace / 2
        else
            helper.end / 2

        // Positive when the view's middle lies past the container's middle, so scrolling by this
        // amount centers it.
        return viewCenter - center
    }

    private val touchListener = object : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            updatePendingPosition(rv, e)

            // Never intercepts, so the RecyclerView keeps handling the gesture and this listener
            // only observes presses.
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit

        private fun updatePendingPosition(view: RecyclerView, event: MotionEvent) {
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                // 按下时记录当前居中的位置，用于限制 fling 的目标位置
                pendingPosition = view.layoutManager?.let { layout ->
                    val child: View? = when {
                        layout.canScrollVertically() -> findCenterView(layout, getVerticalHelper(layout))
                        layout.canScrollHorizontally() -> findCenterView(layout, getHorizontalHelper(layout))
                        else -> null
                    }

                    child?.let { layout.getPosition(it) }
                } ?: RecyclerView.NO_POSITION
            }
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        private var hasScrolled = false

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only nonzero movement since the last idle state counts.
            if (dx != 0 || dy != 0) hasScrolled = true
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Idle with no movement since the last idle still snaps here, while idle after
                // real scrolling is left to the base SnapHelper's own listener; the flag then
                // resets for the next scroll.
                if (!hasScrolled) snapToTarget()
                hasScrolled = false
            }
        }
    }
}
