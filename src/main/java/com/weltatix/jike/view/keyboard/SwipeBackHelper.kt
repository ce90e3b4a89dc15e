/*
 * Turns vertical drags and flings on a view into a swipe-back gesture, in portrait orientation
 * only. Each event goes to a fling detector first. Down and move positions are then tracked until
 * a mostly vertical movement passes the paging slop. From that point, each move maps the drag
 * distance to a progress value. Without overscroll, progress interpolates the view's size and
 * margins between startRect and endRect; with overscroll, it is passed to onMarginOffset. On
 * release, progress of at least 0.6, or a qualifying fling, ends in onSwipeBack; otherwise
 * onSwipeCancel is called. Resize listeners receive the absolute progress while dragging, then -2
 * for back or -1 for cancel. Subclasses can veto swipes through canStartSwipe and canFinishSwipe.
 */
package com.weltatix.jike.view.keyboard

import android.content.res.Configuration
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.core.view.GestureDetectorCompat
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.widget.animation.AnimatorUtils

/**
 * animView must carry MarginLayoutParams, or the init block throws IllegalStateException. Drags
 * without overscroll rewrite its width, height, left margin and top margin.
 */
open class SwipeBackHelper protected constructor(
    /**
     * 参与动画的 view, 必须实现了 ViewGroup.MarginLayoutParams
     */
    private val animView: View,
    /**
     * 是否允许越界拉动
     */
    private val allowOverscroll: Boolean) {

    /**
     * rawY is stored with StatusBarUtils.getZeroHeight() subtracted. downRawX and downY hold the
     * reference point, which keeps moving until a drag begins.
     */
    private var downRawX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()
    private var rawX: Float = 0.toFloat()
    private var rawY: Float = 0.toFloat()
    /**
     * 是否为拖拽模式
     */
    private var isDragging = false
    /**
     * Both rects start out empty, so setRects is expected before any drag without overscroll.
     */
    private var startRect = Rect()
    private var endRect = Rect()
    private val resizeListeners = ArrayList<(progress: Float) -> Unit>()
    private val gestureDetector = GestureDetectorCompat(animView.context, object : GestureDetector.SimpleOnGestureListener() {

        override fun onFling(downEvent: MotionEvent?, moveEvent: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (!hasVisibleArea()) return false
            // A fling counts only when vertical speed is more than twice horizontal speed and is
            // over 1000 px/s downward. With overscroll, an upward fling over 1000 px/s also
            // counts. For example, velocityY of -1500 passes only with overscroll.
            if (Math.abs(velocityY) > 2 * Math.abs(velocityX)) {
                if (velocityY > 1000 || allowOverscroll && Math.abs(velocityY) > 1000) {
                    // When both subclass hooks accept the fling direction, listeners get -2, the
                    // swipe ends at once and the event is consumed, so onTouchEvent returns true.
                    if (canStartSwipe(velocityY > 0) && canFinishSwipe(true, velocityY > 0)) {
                        resizeListeners.forEach { it(-2f) }
                        onSwipeBack()
                        return true
                    }
                }
            }
            return super.onFling(downEvent, moveEvent, velocityX, velocityY)
        }
    })


    private val pagingTouchSlop: Int
    private val layoutParams: ViewGroup.MarginLayoutParams

    private val isPortrait: Boolean
        get() = animView.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    /**
     * Current margin box of the view. A zero or negative width or height makes it empty; for
     * example, MATCH_PARENT (-1) gives right < left.
     */
    private val marginBounds: Rect
        get() = Rect(
            layoutParams.leftMargin,
            layoutParams.topMargin,
            layoutParams.leftMargin + layoutParams.width,
            layoutParams.topMargin + layoutParams.height
        )

    private val swipeProgress: Float
        get() {
            // Progress is the vertical drag distance divided by half the content height. It is
            // clamped to [0, 1], or to [-1, 1] with overscroll. For example, a content height of
            // 2000 and a 500 px downward drag give 0.5.
            val progress = (rawY - downY) / (DisplayUtil.contentHeight / 2)
            return Math.max(if (allowOverscroll) -1f else 0f, Math.min(1f, progress))
        }

    init {
        pagingTouchSlop = ViewConfiguration.get(animView.context).scaledPagingTouchSlop
        layoutParams = animView.layoutParams as? ViewGroup.MarginLayoutParams
            ?: throw IllegalStateException("anim view should has MarginLayoutParams")
    }

    fun setRects(startRect: Rect, endRect: Rect) {
        this.startRect = startRect
        this.endRect = endRect
    }

    fun addResizeListener(resizeListener: (progress: Float) -> Unit) {
        resizeListeners.add(resizeListener)
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        // In landscape every event is ignored, so no swipe can start.
        if (!isPortrait) return false
        // The fling detector sees every event first, and a consumed fling skips the drag tracking
        // below.
        if (gestureDetector.onTouchEvent(event)) return true

        rawX = event.rawX
        rawY = event.rawY - StatusBarUtils.getZeroHeight()

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each down notifies subclasses and resets the reference point.
                onSwipeStart()
                recordDownPosition()
            }

            // While canStartSwipe allows it, movement builds up from the reference point until it
            // passes the slop; the point is then reset, so progress starts at zero. When
            // canStartSwipe refuses, the point follows the finger instead.
            MotionEvent.ACTION_MOVE -> if (isDragging) {
                applyProgress()
            } else if (canStartSwipe(rawY > downY)) {
                if (shouldStartDrag()) {
                    recordDownPosition()
                }
            } else {
                recordDownPosition()
            }

            // Only an active drag reports the release result; any other release falls through and
            // returns false.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> if (isDragging) {
                isDragging = false
                return finishSwipe()
            }
        }
        return isDragging
    }

    private fun recordDownPosition() {
        downRawX = rawX
        downY = rawY
    }


    private fun applyProgress() {
        val progress = swipeProgress
        if (allowOverscroll) {
            // The damped curve is 0.8·p·(1−|p|/3)². For p = 1 it gives 0.8·(2/3)² ≈ 0.356, which
            // is then scaled by half the visible height to get the margin offset.
            val offset = 0.8f * progress * Math.pow((1 - Math.abs(progress) / 3f).toDouble(), 2.0).toFloat()
            onMarginOffset((DisplayUtil.visibleHeight / 2 * offset).toInt())
        } else {
            computeRect(animView, progress, startRect, endRect)
        }
        resizeListeners.forEach { it(Math.abs(progress)) }
    }

    protected open fun onMarginOffset(offset: Int) {

    }

    protected open fun canStartSwipe(downDirection: Boolean): Boolean = true

    private fun shouldStartDrag(): Boolean {
        if (!isDragging) {
            // A drag starts only when vertical movement is more than twice horizontal movement and
            // exceeds the paging slop. It must be downward unless overscroll allows either
            // direction. Once set, isDragging stays true until release.
            isDragging = Math.abs(rawY - downY) > 2 * Math.abs(rawX - downRawX) &&
                    if (allowOverscroll) Math.abs(rawY - downY).toFloat() > pagingTouchSlop
                    else rawY - downY > pagingTouchSlop
        }
        return isDragging
    }

    private fun finishSwipe(): Boolean {
        if (!hasVisibleArea()) return false

        // 超过设置的比例才会 pop
        var popBack = false
        // The 0.6 threshold applies to absolute progress. With overscroll, an upward swipe
        // reaching -0.6 also qualifies if canFinishSwipe agrees; without overscroll, progress
        // never goes below 0.
        if (Math.abs(swipeProgress) >= 0.6f && canFinishSwipe(false, rawY > downY)) {
            popBack = true
        }
        resizeListeners.forEach { it(if (popBack) -2f else -1f) }
        if (popBack) {
            onSwipeBack()
        } else {
            onSwipeCancel()
        }
        return popBack
    }

    private fun hasVisibleArea(): Boolean {
        // An empty margin box blocks both fling and release handling, unless overscroll is
        // allowed.
        return !marginBounds.isEmpty || allowOverscroll
    }

    protected open fun onSwipeStart() {

    }

    protected open fun onSwipeBack() {

    }

    protected open fun onSwipeCancel() {

    }

    protected open fun canFinishSwipe(isFling: Boolean, downDirection: Boolean): Boolean = true

    companion object AnimHelper {
        /**
         * Uses AnimatorUtils to interpolate between the rects by progress, writes the result into
         * the view's layout params and returns it.
         */
        fun computeRect(view: View, progress: Float, startRect: Rect, endRect: Rect): Rect {
            val got = AnimatorUtils.interpolateRect(startRect, endRect, progress)
            applyLayout(view, got.width(), got.height(), got.left, got.top)
            return got
        }

        /**
         * view must carry MarginLayoutParams, as the cast throws otherwise. requestLayout makes
         * the new size and margins take effect.
         */
        fun applyLayout(view: View, width: Int, height: Int, leftMargin: Int, topMargin: Int) {
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.width = width
            layoutParams.height = height
            layoutParams.leftMargin = leftMargin
            layoutParams.topMargin = topMargin
            view.requestLayout()
        }
    }
}
