/*
 * Lets the app bar itself be dragged and flung while taking part in nested scrolling through its
 * NestedCoordinatorLayout parent, and changes how nested scrolls from content collapse and expand
 * it. A drag on the bar first offers each step to the coordinator's ancestors with
 * dispatchNestedPreScroll, moves the bar with what is left, then reports the rest with
 * dispatchNestedScroll. A fling repeats that chain every animation frame through FlingRunnable.
 * The Behavior casts the parent to NestedCoordinatorLayout and the child to NestedAppBarLayout
 * without checks, so it only works with those two types.
 */
package com.weltatix.jike.view.widget.nestedscroll

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout
import com.weltatix.jike.core.click.view.NightAppBarLayout
import java.lang.ref.WeakReference

class NestedAppBarLayout(context: Context, attrs: AttributeSet?) : NightAppBarLayout(context, attrs), CoordinatorLayout.AttachedBehavior {

    /**
     * Mirrors the listeners registered with the superclass so notifyOffsetChanged can call them
     * when scrollAppBar sets the offset itself.
     */
    private val listeners = mutableListOf<AppBarLayout.OnOffsetChangedListener>()

    /**
     * Returns a new Behavior on every call; cancelFling reaches the instance the CoordinatorLayout
     * holds through the layout params.
     */
    override fun getBehavior(): CoordinatorLayout.Behavior<*> {
        return Behavior()
    }

    /**
     * Does nothing if the layout params are not CoordinatorLayout params or their behavior is not
     * this Behavior.
     */
    fun cancelFling() {
        (layoutParams as? CoordinatorLayout.LayoutParams)?.behavior?.let {
            (it as? Behavior)?.stopFling(this)
        }
    }

    override fun addOnOffsetChangedListener(listener: AppBarLayout.OnOffsetChangedListener) {
        super.addOnOffsetChangedListener(listener)
        listeners.add(listener)
    }

    override fun removeOnOffsetChangedListener(listener: AppBarLayout.OnOffsetChangedListener?) {
        super.removeOnOffsetChangedListener(listener)
        listeners.remove(listener)
    }

    /**
     * Passes the Behavior's current topAndBottomOffset to each mirrored listener.
     */
    private fun notifyOffsetChanged(i: Int) {
        listeners.forEach { it.onOffsetChanged(this, i) }
    }

    class Behavior : AppBarLayout.Behavior() {

        /**
         * Created on a down that hits the bar while the remembered content is at its top, and
         * recycled on up or cancel; null means no gesture is being tracked.
         */
        private var mVelocityTracker: VelocityTracker? = null
        /**
         * Last pointer Y used to compute each move's dy, shifted by any window offset reported by
         * the nested dispatches.
         */
        private var mLastMotionY: Int = 0
        /**
         * True from crossing the touch slop until the next down, up or cancel; while true, a
         * touch-type nested scroll is open on the coordinator.
         */
        private var mIsBeingDragged: Boolean = false
        private var mFlingRunnable: Runnable? = null
        private var mScroller: OverScroller? = null
        /**
         * Target of the last finished nested scroll, held weakly so a detached list can be
         * collected; cleared when a new nested scroll starts.
         */
        private var myNestedScrollTarget: WeakReference<View>? = null
        /**
         * Read lazily from ViewConfiguration; -1 means not yet read.
         */
        private var touchSlop = -1
        /**
         * -1 when no pointer is being followed.
         */
        private var mActivePointerId = -1
        /**
         * Reused consumed and window-offset buffers for nested dispatches; each is zeroed before
         * use.
         */
        private val mNestedScrollingV2ConsumedCompat = IntArray(2)
        private val mNestedScrollingV2Offset = IntArray(2)

        override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean {
            ensureTouchSlop(parent)
            // A move during a drag is claimed at once so the rest of the gesture goes to
            // onTouchEvent.
            if (ev.action == MotionEvent.ACTION_MOVE && mIsBeingDragged) {
                return true
            }
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    handleTouchDown(parent, child, ev)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    handleTouchUp(parent)
                }
                MotionEvent.ACTION_MOVE -> {
                    if (mActivePointerId != -1) {
                        val pointerIndex = ev.findPointerIndex(mActivePointerId)
                        if (pointerIndex != -1) {
                            val y = ev.getY(pointerIndex).toInt()
                            // Crossing the slop in either direction starts the drag, which makes
                            // this method return true and take over the gesture.
                            if (Math.abs(y - mLastMotionY) > touchSlop) {
                                startNestedScroll(parent)
                                mLastMotionY = y
                            }
                        }
                    }
                }
            }

            mVelocityTracker?.addMovement(ev)
            return mIsBeingDragged
        }

        private fun ensureTouchSlop(view: View) {
            if (touchSlop < 0) {
                val configuration: ViewConfiguration = ViewConfiguration.get(view.context)
                touchSlop = configuration.scaledTouchSlop
            }
        }

        private fun recycleVelocityTracker() {
            mVelocityTracker?.recycle()
            mVelocityTracker = null
        }

        private fun ensureVelocityTracker() {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain()
            }
        }


        /**
         * Any open drag is closed first. Only when the down lands inside the bar and the
         * remembered nested target is at its top are the last Y, pointer id and velocity tracker
         * set up.
         */
        private fun handleTouchDown(p: CoordinatorLayout, c: AppBarLayout, ev: MotionEvent) {
            endNestedScroll(p)
            val touchX = ev.x.toInt()
            val touchY = ev.y.toInt()
            val headerHit = p.isPointInChildBounds(c, touchX, touchY)
            if (headerHit && isNestedTargetAtTop()) {
                mLastMotionY = touchY
                mActivePointerId = ev.getPointerId(ev.actionIndex)
                ensureVelocityTracker()
            }
        }

        /**
         * Closes any open drag and drops the pointer and tracker, so no fling can start until the
         * next qualifying down.
         */
        private fun handleTouchUp(
            p: CoordinatorLayout
        ) {
            endNestedScroll(p)
            mActivePointerId = -1
            recycleVelocityTracker()
        }

        /**
         * Only the first call per gesture opens the touch nested scroll on the coordinator, which
         * forwards it to its own ancestors.
         */
        private fun startNestedScroll(p: CoordinatorLayout) {
            if (mIsBeingDragged) return
            mIsBeingDragged = true
            (p as NestedCoordinatorLayout).startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH)
        }

        private fun endNestedScroll(p: CoordinatorLayout) {
            if (!mIsBeingDragged) return
            mIsBeingDragged = false
            (p as NestedCoordinatorLayout).stopNestedScroll(ViewCompat.TYPE_TOUCH)
        }

        override fun onTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean {
            ensureTouchSlop(parent)
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    handleTouchDown(parent, child, ev)
                }
                MotionEvent.ACTION_UP -> {
                    mVelocityTracker?.run {
                        addMovement(ev)
                        // Velocity is in pixels per second; the fling runs between fully collapsed
                        // (-totalScrollRange) and fully expanded (0).
                        computeCurrentVelocity(1000)
                        val initialVelocity = getYVelocity(mActivePointerId)
                        fling(parent, child, -child.totalScrollRange, 0, initialVelocity)
                    }
                    handleTouchUp(parent)
                }
                MotionEvent.ACTION_MOVE -> {
                    val activePointerIndex = ev.findPointerIndex(mActivePointerId)
                    if (activePointerIndex == -1) {
                        return false
                    }
                    val y = ev.getY(activePointerIndex).toInt()
                    // Positive dy means the finger moved up, toward collapsing the bar.
                    var dy = mLastMotionY - y

                    if (!mIsBeingDragged && Math.abs(dy) > touchSlop) {
                        startNestedScroll(parent)
                        // The slop is taken off once when the drag starts so the bar does not
                        // jump: last Y 100, new Y 80 and slop 8 give dy 20, reduced to 12.
                        if (dy > 0) {
                            dy -= touchSlop
                        } else {
                            dy += touchSlop
                        }
                    }
                    if (mIsBeingDragged) {
                        val p = parent as NestedCoordinatorLayout
                        // We're being dragged so scroll the ABL
                        p.scrollState = 1
                        mNestedScrollingV2ConsumedCompat.fill(0)
                        mNestedScrollingV2Offset.fill(0)
                        // Ancestors get the first share of dy; what they consume and any window
                        // shift they cause come back in the two buffers.
                        p.dispatchNestedPreScroll(0, dy, mNestedScrollingV2ConsumedCompat, mNestedScrollingV2Offset, ViewCompat.TYPE_TOUCH)
                        mNestedScrollingV2Offset[1].let { offset ->
                            mLastMotionY = y - offset
                            val consumed = scrollAppBar(child, dy - mNestedScrollingV2ConsumedCompat[1])
                            mNestedScrollingV2Offset.fill(0)
                            // Reports the combined consumption of ancestors and bar plus the
                            // leftover, which ancestors may still use.
                            p.dispatchNestedScroll(0, consumed + mNestedScrollingV2ConsumedCompat[1],
                                    0, dy - consumed - mNestedScrollingV2ConsumedCompat[1], mNestedScrollingV2Offset, ViewCompat.TYPE_TOUCH)
                            mLastMotionY -= mNestedScrollingV2Offset[1]
                        }
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    handleTouchUp(parent)
                }
            }

            mVelocityTracker?.addMovement(ev)
            // Returns true for every event so the gesture stays with this Behavior once it reaches
            // onTouchEvent.
            return true
        }

        /**
         * Moves the bar by dy within [-totalScrollRange, 0] and returns how much of dy it
         * absorbed, with the same sign as dy. For offset -190, range 200 and dy 30, -220 clamps to
         * -200, so the offset changes by -10 and 10 is returned.
         */
        private fun scrollAppBar(c: AppBarLayout, dy: Int): Int {
            val consumed = (topAndBottomOffset - dy).coerceIn(-c.totalScrollRange, 0) - topAndBottomOffset
            setTopAndBottomOffset(topAndBottomOffset + consumed)
            (c as NestedAppBarLayout).notifyOffsetChanged(topAndBottomOffset)
            return -consumed
        }

        private fun fling(p: CoordinatorLayout, c: AppBarLayout, minOffset: Int, maxOffset: Int, velocityY: Float): Boolean {
            // If we're already flinging, need to remove current callback
            mFlingRunnable?.let {
                c.removeCallbacks(it)
                mFlingRunnable = null
            }

            val scroller = mScroller ?: OverScroller(c.context)
            // Starts at the current offset; a positive velocity (finger moving down) moves the
            // offset toward 0, expanding the bar.
            scroller.fling(0, topAndBottomOffset, 0, Math.round(velocityY), 0, 0, minOffset, maxOffset)
            // With motion to run, a non-touch nested scroll is opened and FlingRunnable steps the
            // bar each frame; otherwise the non-touch scroll is stopped and false returned.
            if (scroller.computeScrollOffset()) {
                (p as NestedCoordinatorLayout).startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH)
                mFlingRunnable = FlingRunnable(p, c, this, scroller)
                ViewCompat.postOnAnimation(c, mFlingRunnable!!)
                return true
            } else {
                stopNestedScroll(p)
                return false
            }
        }

        /**
         * One fling frame: ancestors pre-scroll first with the non-touch type, the bar takes what
         * is left, then the total consumed and the remainder are reported, with no window offset
         * tracked.
         */
        private fun scrollChildBy(p: CoordinatorLayout, c: AppBarLayout, dy: Int) {
            mNestedScrollingV2ConsumedCompat.fill(0)
            (p as NestedCoordinatorLayout).dispatchNestedPreScroll(0, dy, mNestedScrollingV2ConsumedCompat, null, ViewCompat.TYPE_NON_TOUCH)
            val consumed = mNestedScrollingV2ConsumedCompat[1]
            val unconsumed = dy - mNestedScrollingV2ConsumedCompat[1]
            val newConsumed = scrollAppBar(c, unconsumed)
            p.dispatchNestedScroll(0, newConsumed + consumed, 0, unconsumed - newConsumed, null, ViewCompat.TYPE_NON_TOUCH)
        }

        private fun stopNestedScroll(p: CoordinatorLayout) {
            (p as NestedCoordinatorLayout).stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
        }

        /**
         * Only upward content scrolls (dy > 0) collapse the bar before the content moves; downward
         * ones go to the content first, so the bar expands only through onNestedScroll once the
         * content cannot take them.
         */
        override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
            if (dy > 0) {
                consumed[1] = scrollAppBar(child, dy)
            }
        }

        override fun onNestedScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
            // Measures how far the superclass moves the bar so only the part it did not use is
            // passed on.
            val before = child.top
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
            // Dispatch the remaining scroll if over scrolled
            if (dyUnconsumed < 0) {
                // For dyUnconsumed -40 with the bar moving down 25, consumed is -25, so -15 stays
                // unconsumed for the coordinator's ancestors.
                val consumed = before - child.top
                (coordinatorLayout as NestedCoordinatorLayout).dispatchNestedScroll(dxConsumed, dyConsumed + consumed, dxUnconsumed, dyUnconsumed - consumed, null, type)
            }
        }

        /**
         * Accepts every nested scroll whatever the axes or the superclass result, and forgets the
         * previous target.
         */
        override fun onStartNestedScroll(parent: CoordinatorLayout, child: AppBarLayout, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
            this.myNestedScrollTarget = null
            super.onStartNestedScroll(parent, child, directTargetChild, target, axes, type)
            return true
        }

        override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, abl: AppBarLayout, target: View, type: Int) {
            super.onStopNestedScroll(coordinatorLayout, abl, target, type)
            // Remembered so the next down on the bar can check whether this content is scrolled to
            // its top.
            this.myNestedScrollTarget = WeakReference(target)
        }


        /**
         * True when no target is remembered, false if the target was collected, otherwise true
         * only if it is shown and cannot scroll further up.
         */
        private fun isNestedTargetAtTop(): Boolean {
            return myNestedScrollTarget?.let { target ->
                target.get()?.run { isShown && !canScrollVertically(-1) } ?: false
            } ?: true
        }

        fun stopFling(appbar: AppBarLayout) {
            mFlingRunnable?.let {
                appbar.removeCallbacks(it)
                mFlingRunnable = null
            }
        }

        /**
         * Each run turns the scroller's position change into a dy for scrollChildBy and reposts
         * itself until the scroller finishes, then stops the non-touch nested scroll.
         */
        class FlingRunnable(private val coordinator: CoordinatorLayout,
                            private val appbar: AppBarLayout,
                            private val behavior: Behavior,
                            private val scroller: OverScroller) : Runnable {
            private var lastScrollY = scroller.startY
            override fun run() {
                if (scroller.computeScrollOffset()) {
                    val newY = scroller.currY
                    // An offset moving toward -totalScrollRange yields a positive dy, the collapse
                    // direction scrollAppBar expects.
                    val dy = lastScrollY - newY
                    lastScrollY = newY
                    behavior.scrollChildBy(coordinator, appbar, dy)
                    ViewCompat.postOnAnimation(appbar, this)
                } else {
                    behavior.stopNestedScroll(coordinator)
                }
            }
        }
    }
}
