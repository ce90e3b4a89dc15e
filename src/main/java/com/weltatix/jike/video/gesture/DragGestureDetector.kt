/*
 * Reports raw-coordinate pointer deltas to a DragListener and decides whether the gesture counts
 * as a drag. Each MOVE, UP or CANCEL forwards the offset since the previous event, and lastX/lastY
 * are updated after every event. DOWN resets the drag flag and notifies onDown. The returned flag
 * lets callers tell a drag from a click.
 */
package com.weltatix.jike.video.gesture

import android.view.MotionEvent
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 平移手势识别
 */
class DragGestureDetector {

    private var listener: DragListener? = null
    fun setListener(listener: DragListener) {
        this.listener = listener
    }

    private var lastX: Float = 0f
    private var lastY: Float = 0f
    private var dragged: Boolean = false
    private var downX: Float = 0f
    private var downY: Float = 0f
    private var downTime: Long = 0


    fun onTouchEvent(event: MotionEvent): Boolean {
        val rawX = event.rawX
        val rawY = event.rawY
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = rawX
                downY = rawY
                dragged = false//avoid click conflict
                downTime = System.currentTimeMillis()
                listener?.onDown()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The final segment is reported before onUp, so listeners see the whole path.
                notifyMove(rawX - lastX, rawY - lastY)
                listener?.onUp()
            }
            MotionEvent.ACTION_MOVE -> {
                notifyMove(rawX - lastX, rawY - lastY)
                // Counts as a drag once the pointer is more than 60 px from the down point, or
                // once more than 400 ms have passed since down (checked only on MOVE); e.g. dx 36,
                // dy 48 is exactly 60 and not yet a drag.
                if (sqrt(abs(rawX - downX).pow(2) + abs(rawY - downY).pow(2)) > 60
                        || System.currentTimeMillis() - downTime > 400) {
                    dragged = true
                }
            }
        }
        // Updated after every action, so the first MOVE delta is measured from the down point.
        lastX = rawX
        lastY = rawY
        // The flag stays set until the next DOWN, so UP also returns true after a drag.
        return dragged
    }

    private fun notifyMove(diffX: Float, diffY: Float) {
        listener?.onMove(diffX, diffY)
    }

    interface DragListener {

        fun onDown()

        fun onUp()

        fun onMove(diffX: Float, diffY: Float)
    }
}
