/*
 * A web view that passes vertical drags and flings to a nested-scrolling parent while the
 * superclass still gets every touch. Each touch event is copied, shifted by how far the parent has
 * moved the view, and fed to a VelocityTracker. Moves are offered to the parent first with
 * dispatchNestedPreScroll, and the remainder with dispatchNestedScroll. On release, a fast enough
 * velocity starts an OverScroller fling. FlingRunnable reports each frame of it as a non-touch
 * nested scroll until the scroller finishes or abortFling cancels it.
 */
package com.weltatix.jike.business.web.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.OverScroller
import androidx.core.view.NestedScrollingChild2
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import com.weltatix.jike.business.web.hybrid.JsGate
import kotlin.math.abs
import kotlin.math.min

@SuppressLint("ViewConstructor")
class NestedScrollWebLayout(context: Context, host: WebViewHost?, hybridChecker: JsGate) : JikeWebView(context, host, hybridChecker), NestedScrollingChild2 {

    /**
     * Every NestedScrollingChild2 method below delegates to this helper, which tracks the parent
     * for touch and non-touch scroll types separately.
     */
    private val childHelper = NestedScrollingChildHelper(this)
    /**
     * This array is reused on every move, and index 1 receives the vertical distance the parent
     * consumed.
     */
    private val scrollConsumed = IntArray(2)
    /**
     * Index 1 receives how far this view moved in the window during a nested dispatch.
     */
    private val scrollOffset = IntArray(2)

    //是否在父容器中追踪
    private var isTracking = false

    //是否正在滑动
    private var isOverscrolling = false

    /**
     * This is the finger's last y, corrected by any shift the parent applied, so the next delta is
     * measured against the content rather than the window.
     */
    private var lastTouchY = 0

    private var velocityTracker: VelocityTracker? = null

    private val scroller: OverScroller

    private var minFlingVelocity = 0
    private var maxFlingVelocity = 0

    /**
     * This is the total window shift the parent applied during the current gesture, and it is
     * reset on touch down.
     */
    private var nestedOffsetY = 0

    /**
     * This is kept so abortFling can remove the pending frame callback.
     */
    private var flingRunnable: Runnable? = null

    init {
        // This goes through the overridden setter into childHelper, which already exists because
        // the property initializers above run before this block.
        isNestedScrollingEnabled = true
        val viewConfiguration = ViewConfiguration.get(context)
        //ViewConfiguration为常量类，通过get方法获取特定配置值
        minFlingVelocity = viewConfiguration.scaledMinimumFlingVelocity
        maxFlingVelocity = viewConfiguration.scaledMaximumFlingVelocity
        scroller = OverScroller(context)
        overScrollMode = OVER_SCROLL_NEVER
    }

    private fun initSettings() {
        if (velocityTracker == null) {
            //速递跟踪对象
            velocityTracker = VelocityTracker.obtain()
        }
    }

    private fun initLongPressListener() {
        velocityTracker?.recycle()
        velocityTracker = null
    }

    /**
     * This ends a gesture and stops only the touch nested scroll, so a fling started on the same
     * release keeps running.
     */
    private fun initHybridInterfaces() {
        isTracking = false
        isOverscrolling = false
        nestedOffsetY = 0
        initLongPressListener()
        stopNestedScroll(ViewCompat.TYPE_TOUCH)
    }

    private fun startFling(velocity: Float): Boolean {
        abortFling()

        //先计算是否为fling事件
        scroller.fling(0, 0, 0, -velocity.toInt(), 0, 0, Int.MIN_VALUE, Int.MAX_VALUE)

        // A false result means the fling has no distance to run, so nothing is started.
        return if (scroller.computeScrollOffset()) {
            startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH)
            if (dispatchNestedPreFling(0.0f, velocity)) {
                //调用父View的onNestedPreFling()方法，如果true说明父view消耗该事件
                abortFling()
            } else {
                // The fling is reported as consumed, and the rest is then driven frame by frame by
                // FlingRunnable.
                dispatchNestedFling(0.0f, velocity, true)

                flingRunnable = FlingRunnable(this, scroller, velocity)
                postOnAnimation(flingRunnable)
            }
            true
        } else {
            abortFling()
            false
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        val action = e.actionMasked
        val actionIndex = e.actionIndex
        //VelocityTracker追踪事件,生成的MotionEvent不可回收
        val event = MotionEvent.obtain(e)
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0
        }
        // The copy is shifted so the tracker ignores the view's own movement; for example, with
        // nestedOffsetY -40, a raw y of 200 is recorded as 160.
        event.offsetLocation(0f, nestedOffsetY.toFloat())

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                initSettings()
                isTracking = true
                lastTouchY = e.y.toInt()
                //垂直滑动，触摸事件
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH)
                velocityTracker?.addMovement(event)
                abortFling()
            }
            MotionEvent.ACTION_MOVE -> {
                val touchY = e.y.toInt()
                // This is positive when the finger moves up; for example, last 300 and now 280
                // gives 20.
                var dy = lastTouchY - touchY
                // Overscroll begins when the finger pulls down while isAtTop() is true, and ends
                // on the first upward move; other downward moves are not dispatched.
                if (!isOverscrolling) {
                    isOverscrolling = dy < 0 && isAtTop()
                } else if (dy > 0) {
                    isOverscrolling = false
                }
                if (isOverscrolling || dy > 0) {
                    if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset, ViewCompat.TYPE_TOUCH)) {
                        //滑动过程中
                        dy -= scrollConsumed[1]
                        event.offsetLocation(0.0f, scrollOffset[1].toFloat())
                        nestedOffsetY += scrollOffset[1]
                    }
                    if (isTracking) {
                        // Example: touchY 500 with the parent moving the view 20 px gives
                        // lastTouchY 480.
                        lastTouchY = touchY - scrollOffset[1]
                        // The remainder is passed as unconsumed distance, and any view shift it
                        // causes is folded into lastTouchY, the event copy and nestedOffsetY.
                        if (dispatchNestedScroll(0, 0, 0, dy, scrollOffset, ViewCompat.TYPE_TOUCH)) {
                            lastTouchY -= scrollOffset[1]
                            event.offsetLocation(0.0f, scrollOffset[1].toFloat())
                            nestedOffsetY += scrollOffset[1]
                        }
                    }
                } else {
                    lastTouchY = touchY
                }
                velocityTracker?.addMovement(event)
            }
            MotionEvent.ACTION_UP -> {
                velocityTracker?.let {
                    it.addMovement(event)
                    //设置后面参数值(像素/毫秒即放大1000倍)
                    it.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    // The value is negated so a finger moving up gives a positive value, matching
                    // the sign of dy.
                    val fling = -it.getYVelocity(e.getPointerId(actionIndex))
                    //Do fling count for it only the fling velocity is larger than the minimum
                    if (abs(fling) > minFlingVelocity) {
                        startFling(fling)
                    }
                }
                // This must run after the velocity is read, since it recycles the tracker.
                initHybridInterfaces()
            }
            MotionEvent.ACTION_CANCEL -> {
                initHybridInterfaces()
            }
        }
        // The original event is always passed on, so the web content still receives every touch.
        return super.onTouchEvent(e)
    }

    // 以下代码为 ScrollingChild2 的代理和实现

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        childHelper.isNestedScrollingEnabled = enabled
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return childHelper.isNestedScrollingEnabled
    }

    override fun startNestedScroll(axes: Int, type: Int): Boolean {
        return childHelper.startNestedScroll(axes, type)
    }

    override fun stopNestedScroll(type: Int) {
        childHelper.stopNestedScroll(type)
    }

    override fun hasNestedScrollingParent(type: Int): Boolean {
        return childHelper.hasNestedScrollingParent(type)
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?, type: Int): Boolean {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)
    }

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?, type: Int): Boolean {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    private fun dispatchScrollDelta(dx: Int, dy: Int) {
        // The first argument reaches the parent as consumed vertical distance and the second as
        // unconsumed vertical distance; type 1 is ViewCompat.TYPE_NON_TOUCH.
        dispatchNestedScroll(0, dx, 0, dy, null, 1)
    }

    private fun abortFling() {
        flingRunnable?.let {
            removeCallbacks(it)
            flingRunnable = null
        }
        if (!scroller.isFinished) {
            scroller.abortAnimation()
        }
        stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
    }


    /**
     * This runnable reposts itself each animation frame while the scroller runs, reporting the
     * movement since the last frame.
     */
    class FlingRunnable(
            private val layout: NestedScrollWebLayout,
            private val scroller: OverScroller,
            private val initialVelocity: Float
    ) : Runnable {
        private var lastScrollY = scroller.startY
        private val consumedOffset = IntArray(2)
        /**
         * This flag makes sure the web content's own fling starts at most once per fling.
         */
        private var webFlingStarted = false

        override fun run() {
            if (scroller.computeScrollOffset()) {
                val scrollY = layout.scrollY
                //滚动偏移量
                val currY = scroller.currY
                val dy = lastScrollY - currY
                val unConsumed: Int
                val consumed: Int
                // On a downward fling, what the content can still scroll toward its top counts as
                // consumed; for example, dy -50 with scrollY 30 gives consumed -30 and unconsumed
                // -20.
                if (initialVelocity < 0) {
                    consumed = -min(abs(dy), scrollY)
                    unConsumed = dy - consumed
                } else if (layout.dispatchNestedPreScroll(0, dy, consumedOffset, null, ViewCompat.TYPE_NON_TOUCH)) {
                    consumed = consumedOffset[1]
                    unConsumed = dy - consumed
                    if (unConsumed > 0 && !webFlingStarted) {
                        webFlingStarted = true
                        layout.flingScroll(0, initialVelocity.toInt())
                    }
                } else {
                    // If the parent takes no pre-scroll, the whole step is reported as consumed.
                    unConsumed = 0
                    consumed = dy
                }
                lastScrollY = currY
                layout.dispatchScrollDelta(consumed, unConsumed)
                layout.postOnAnimation(this)
            } else {
                layout.abortFling()
            }
        }

    }
}
