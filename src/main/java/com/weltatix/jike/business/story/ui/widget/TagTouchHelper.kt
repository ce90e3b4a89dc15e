/*
 * Turns touches on a story tag into StoryTagTransformer calls. One finger pans the tag within
 * rectBorder, two fingers zoom and rotate it, and lifting the finger below the dismiss threshold
 * removes the tag through removeTagFunc. onTouchEvent returns whether the gesture has counted as a
 * move, either past the touch slop or with two fingers, so callers can tell drags from taps. The
 * fields moved and lastTouchPoint carry state across the events of one gesture.
 */
package com.weltatix.jike.business.story.ui.widget

import android.graphics.Rect
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.weltatix.jike.business.story.tag.StoryTagTransformer
import com.weltatix.jike.core.ServiceHub
import kotlin.math.abs
import kotlin.math.pow

class TagTouchHelper(private val removeTagFunc: () -> Unit) {

    private val touchSlop = ViewConfiguration.get(ServiceHub.application).scaledTouchSlop

    private var moved = false

    private var onMove: ((y: Float, max: Float) -> Unit)? = null
    /**
     * Integer.MAX_VALUE means no touch y can exceed it, so removal stays off until
     * setDismissThreshold is called.
     */
    private var dismissThreshold = Integer.MAX_VALUE

    private var lastTouchPoint: Pair<Float, Float>? = null


    fun setDismissThreshold(y: Int) {
        dismissThreshold = y
    }

    fun setOnMoveListener(listener: ((y: Float, max: Float) -> Unit)?) {
        onMove = listener
    }

    fun onTouchEvent(rectBorder: Rect, tagMoveHandler: StoryTagTransformer, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                (event.x to event.y).run {
                    // Records whether the down point hits the tag; move events that did not start
                    // inside the tag are ignored.
                    tagMoveHandler.updateInside(this)
                    lastTouchPoint = this

                }
                if (event.pointerCount == 1) {
                    tagMoveHandler.apply {
                        setLastX(event.x)
                        setLastY(event.y)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                tagMoveHandler.run {
                    // Removal needs the transformer enabled, a touch that started inside the tag,
                    // and a release point below the threshold.
                    if (isEnabled() && isInside && event.y > dismissThreshold) {
                        removeTagFunc()
                    }
                    reset()
                }
                moved = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!tagMoveHandler.isInside) return moved

                when {
                    event.pointerCount == 1 && tagMoveHandler.isEnabled() -> {
                        tagMoveHandler.pan(event.x, event.y, rectBorder)
                        lastTouchPoint?.run {
                            // Compares squared distances from the down point, not from the
                            // previous move. For example, with a slop of 8 and a move of (6, 6),
                            // 72 > 64, so the gesture counts as moved.
                            if (((event.x - first).pow(2F) + (event.y - second).pow(2F)) > touchSlop.toFloat().pow(2F)) {
                                moved = true
                            }
                        }
                        onMove?.invoke(event.y, dismissThreshold.toFloat())
                    }
                    event.pointerCount >= 2 -> {
                        val x0 = event.getX(0)
                        val x1 = event.getX(1)
                        val y0 = event.getY(0)
                        val y1 = event.getY(1)

                        // Zoom receives the absolute x and y spans between the first two pointers;
                        // rotation receives both points.
                        val xPan = abs(x0 - x1)
                        val yPan = abs(y0 - y1)

                        tagMoveHandler.run {
                            zoomBy(xPan, yPan)
                            rotateBy(x0 to y0, x1 to y1)
                        }
                        moved = true
                    }
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // Turns off the transformer's enabled flag. Both the one-finger pan branch and the
                // removal check on ACTION_UP test that flag.
                tagMoveHandler.setEnabled(false)
            }
            else -> {

            }
        }

        // ACTION_CANCEL clears only the down point; moved is reset on ACTION_UP alone.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            lastTouchPoint = null
        }

        return moved
    }
}
