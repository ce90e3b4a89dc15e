/*
 * Turns touches on a camera preview into tap and pinch-zoom callbacks; constructing it attaches
 * itself to the given TextureView. A single-finger press fires onTap, and two-finger moves change
 * a zoom level that stays between 0 and 1 and is passed to onZoom. The pointer distance from the
 * previous event is kept, so each move adds only the change since then.
 */
package com.weltatix.jike.camera.contract

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import kotlin.math.hypot

@SuppressLint("ClickableViewAccessibility")
class ZoomTouchListener(textureView: TextureView, private val onTap: () -> Unit, private val onZoom: (Float) -> Unit) : View.OnTouchListener {
    private var lastPinchDistance = 0f
    /**
     * Starts at 0 and is kept across gestures, so a new pinch continues from the last zoom rather
     * than resetting.
     */
    private var zoomLevel = 0f

    init {
        textureView.setOnTouchListener(this)
    }

    companion object

    private fun getPinchDistance(event: MotionEvent): Float {
        return if (event.pointerCount >= 2) {
            hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)).toFloat()
        } else -1f
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.pointerCount) {
            1 -> if (event.action == MotionEvent.ACTION_DOWN) {
                onTap()
            }
            in 2..Int.MAX_VALUE -> when (event.action and MotionEvent.ACTION_MASK) {
                // Records the starting distance when the second finger lands, so the first move
                // measures from there.
                MotionEvent.ACTION_POINTER_DOWN -> lastPinchDistance = getPinchDistance(event)
                MotionEvent.ACTION_MOVE -> {
                    val pinchDistance = getPinchDistance(event)
                    // Every 1000 px of change in finger spread moves the full zoom range;
                    // spreading from 300 to 400 px adds 100 / 1000 = 0.1.
                    zoomLevel += (pinchDistance - lastPinchDistance) / 1000
                    zoomLevel = zoomLevel.coerceIn(0f, 1f)
                    onZoom(zoomLevel)
                    lastPinchDistance = pinchDistance
                }
            }
        }
        return true
    }
}
