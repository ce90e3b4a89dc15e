/*
 * Drives a drag-to-dismiss gesture for a view in portrait mode. A downward, mostly vertical drag
 * moves the view between startRect and endRect through TransitionAnimator. On release or on a fast
 * downward fling, the code decides whether to settle the view or restore it. Each touch event goes
 * first to a fling detector, then through down/move/up handling that records the down point,
 * starts the drag once the touch slop is passed, and derives progress from the vertical offset.
 * Subclasses learn the outcome through applyRect or onRectSettled and can veto with canDismiss;
 * setRects must supply non-empty rects first, or every event is ignored.
 */
package com.weltatix.jike.video.gesture

import android.content.res.Configuration
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.core.view.GestureDetectorCompat
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.video.VideoHandlerRegistry
import com.weltatix.jike.video.ui.animation.TransitionAnimator
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

open class DragDismissAnimator(private val animView: View) {
    /**
     * Holds the params object present at construction, and currentRect reads its margins and size
     * on each access; construction throws unless the view's params are margin params.
     */
    private val layoutParams = animView.layoutParams as? ViewGroup.MarginLayoutParams ?: throw IllegalStateException("Anim view should has MarginLayoutParams")
    private val gestureDetector: GestureDetectorCompat
    private val touchSlop: Int
    protected var startRect: Rect = Rect()
        private set
    private var endRect: Rect = Rect()
    /**
     * When the view fills its parent both ways this reports startRect; otherwise it is built from
     * margins and size, e.g. left 10, top 20, width 100, height 50 gives Rect(10, 20, 110, 70).
     */
    private val currentRect: Rect
        get() = if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            startRect
        } else {
            Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height)
        }

    /**
     * Hook called when a release does not dismiss; the default does nothing.
     */
    protected open fun applyRect(curRect: Rect) {}
    /**
     * Veto point for dismissal: fromFling separates the fling path from the release path, and down
     * tells whether the motion went downward.
     */
    protected open fun canDismiss(fromFling: Boolean, down: Boolean): Boolean = true
    /**
     * Hook for the dismiss outcome, reached from a qualifying fling or from a release past the
     * progress threshold.
     */
    protected open fun onRectSettled(curRect: Rect) {}

    /**
     * Clamped to 0..1, so upward drags read 0; e.g. with content height 2000, a 600 px downward
     * drag gives 600 / 1000 = 0.6, exactly the close threshold.
     */
    private val progress: Float
        get() {
            // 从列表那边开始计算，拖动到屏幕一半时，接近完毕
            return max(0f, min(1f, (touchY - downY) / (DisplayUtil.contentHeight / 2)))
        }

    fun setRects(startRect: Rect, endRect: Rect) {
        this.startRect = startRect
        this.endRect = endRect
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        val isPortrait = animView.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // In landscape, or with unset rects, the event is left unconsumed.
        if (!isPortrait || startRect.isEmpty || endRect.isEmpty) {
            return false
        }
        // SimpleOnGestureListener callbacks return false by default, so this is true only when the
        // onFling override settles the view, which also ends the drag.
        if (gestureDetector.onTouchEvent(event)) {
            dragging = false
            return true
        }
        touchX = event.rawX
        // Vertical position is raw screen Y minus the value getPlayerState() returns, so touchY
        // and downY share that offset.
        touchY = event.rawY - VideoHandlerRegistry.playerHandler.getPlayerState()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> recordDown()
            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    animateDrag()
                } else if (shouldStartDrag()) {
                    // Moving the down point to where the drag was recognised makes progress start
                    // at 0 here rather than at the slop distance.
                    recordDown()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                // Release always runs finishDrag, even after a plain tap, and its result becomes
                // the return value.
                return finishDrag()
            }
            else -> {
            }
        }
        // Move events are consumed only while a drag is active.
        return dragging
    }

    private var touchX: Float = 0f
    private var touchY: Float = 0f
    private var downX: Float = 0f
    private var downY: Float = 0f
    private var dragging: Boolean = false

    private fun recordDown() {
        downX = touchX
        downY = touchY
    }

    private fun animateDrag() {
        val progress = progress
        TransitionAnimator.interpolateRect(animView, progress, startRect, endRect)
    }

    private fun shouldStartDrag(): Boolean {
        if (!dragging) {
            // A drag starts only for a move that is more vertical than horizontal and goes
            // downward by more than the paging touch slop.
            dragging = abs(touchY - downY) > abs(touchX - downX) && touchY - downY > touchSlop
        }
        return dragging
    }

    private fun finishDrag(): Boolean {
        // With an empty current rect there is nothing to settle, so the release is not consumed.
        if (currentRect.isEmpty) {
            return false
        }
        val progress = progress
        val absOffsetValue = abs(progress)

        // Dismisses at 60% progress or more unless canDismiss refuses; otherwise the subclass
        // restores through applyRect and the event is left unconsumed.
        return if (absOffsetValue >= MIN_CLOSE_PROGRESS && canDismiss(false, touchY > downY)) {
            onRectSettled(currentRect)
            true
        } else {
            applyRect(currentRect)
            false
        }
    }

    init {
        gestureDetector = GestureDetectorCompat(animView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Needs a non-empty rect and a downward fling faster than 1000 px per second whose
                // vertical speed is more than twice the horizontal one; e.g. vy 1500 with vx 600
                // qualifies, with vx 800 it does not.
                if (!currentRect.isEmpty
                        && abs(velocityY) > 2 * abs(velocityX)
                        && velocityY > MIN_CLOSE_VELOCITY
                        && canDismiss(true, velocityY > 0)) {
                    onRectSettled(currentRect)
                    return true
                }
                return super.onFling(e1, e2, velocityX, velocityY)
            }
        })
        this.touchSlop = ViewConfiguration.get(animView.context).scaledPagingTouchSlop
    }


    companion object {
        private const val MIN_CLOSE_PROGRESS = 0.6f
        private const val MIN_CLOSE_VELOCITY = 1000
    }
}
