/*
 * Turns each touch into at most one gesture. Every event is first remapped into the frame of the
 * current orientation. The first move past the touch slop fixes the mode, and later moves report
 * incremental progress until UP or CANCEL. Subclasses get start, progress and end callbacks.
 * handleTouchEvent returns whether a gesture consumed the event.
 */
package com.weltatix.jike.video.gesture

import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.Orientation
import kotlin.math.abs

/**
 * 根据屏幕方向把触摸事件识别为水平或垂直滑动手势
 */
abstract class OrientedGestureDetector protected constructor(context: Context) {

    private val touchSlop: Int
    /**
     * 手势事件是否处理完成, 下一个事件 intercept
     */
    private var handled: Boolean = false
    private val downPoint = PointF()
    private val lastPoint = PointF()
    /**
     * 触摸点是否在屏幕左半侧
     */
    private var startedInFirstHalf: Boolean = false
    /**
     * Locked from the first qualifying move until UP or CANCEL, so a swipe that turns keeps its
     * first mode.
     */
    private var gestureMode = GestureMode.UNKNOWN

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    internal fun handleTouchEvent(event: MotionEvent, orientation: Orientation): Boolean {
        val screenWidth = DisplayUtil.screenWidth
        val screenHeight = DisplayUtil.contentHeight
        val landscape = orientation.isLandscape
        val horizontalTotalDistance = if (landscape) screenHeight else screenWidth
        val verticalTotalDistance = if (landscape) screenWidth else screenHeight
        val curX: Float = when (orientation) {
            Orientation.LANDSCAPE_LEFT -> event.y
            // Axes are swapped in landscape. For example, with LANDSCAPE_RIGHT, screenHeight 1080
            // and event.y 200, curX is 880.
            Orientation.LANDSCAPE_RIGHT -> screenHeight - event.y
            else -> event.x
        }
        val curY: Float = when (orientation) {
            Orientation.LANDSCAPE_LEFT -> screenWidth - event.x
            Orientation.LANDSCAPE_RIGHT -> event.x
            else -> event.y
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downPoint.set(curX, curY)
                // Decided once on DOWN. It later picks which vertical mode a landscape swipe gets.
                startedInFirstHalf = curX < horizontalTotalDistance / 2
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (gestureMode != GestureMode.UNKNOWN) {
                    onGestureEnd(gestureMode)
                    gestureMode = GestureMode.UNKNOWN
                }
                // A touch that produced progress also reports its UP or CANCEL as consumed, then
                // resets for the next touch.
                if (handled) {
                    handled = false
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (gestureMode == GestureMode.UNKNOWN) {
                    val isHorizontal: Boolean
                    val dx = abs(curX - downPoint.x)
                    val dy = abs(curY - downPoint.y)
                    // Ties and moves within the slop leave the mode UNKNOWN and are rechecked on
                    // the next move. Vertical modes are chosen only in landscape, so portrait
                    // detects horizontal swipes only.
                    isHorizontal = dx > dy && dx > touchSlop
                    when {
                        isHorizontal -> gestureMode = GestureMode.HORIZONTAL
                        landscape && dy > dx && dy > touchSlop -> gestureMode = if (startedInFirstHalf) GestureMode.VERTICAL_LEFT else GestureMode.VERTICAL_RIGHT
                    }
                    if (gestureMode != GestureMode.UNKNOWN) {
                        onGestureStart(gestureMode)
                        // Starting from the down point makes the first progress include the
                        // distance moved before the mode was fixed.
                        lastPoint.set(downPoint.x, downPoint.y)
                    }
                }
                if (gestureMode != GestureMode.UNKNOWN) {
                    val progress: Float
                    when (gestureMode) {
                        // Progress is the delta since the previous move as a fraction of the full
                        // span, positive upward or rightward. For example, 54 px right over a 1080
                        // span gives 0.05.
                        GestureMode.VERTICAL_LEFT, GestureMode.VERTICAL_RIGHT -> progress = (lastPoint.y - curY) / verticalTotalDistance
                        GestureMode.HORIZONTAL -> progress = (curX - lastPoint.x) / horizontalTotalDistance
                        else -> progress = 0f
                    }
                    onGestureProgress(gestureMode, progress)
                    handled = true
                }
                lastPoint.set(curX, curY)
            }
        }
        return handled
    }

    open fun onGestureStart(gestureMode: Int) {
    }

    abstract fun onGestureProgress(gestureMode: Int, progress: Float)

    open fun onGestureEnd(gestureMode: Int) {
    }

    companion object {

        object GestureMode {
            const val UNKNOWN = -1
            const val HORIZONTAL = 2
            const val VERTICAL_LEFT = 0
            const val VERTICAL_RIGHT = 1
        }
    }
}
