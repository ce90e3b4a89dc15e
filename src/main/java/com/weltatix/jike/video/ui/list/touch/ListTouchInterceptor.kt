/*
 * Watches list touches and, on a mostly vertical downward drag beyond the touch slop, hands the
 * list's current target to the fullscreen host. It keeps the down point between events and ignores
 * every event while fullscreen. list, root and full must be set before the first event. The
 * hand-off first cancels the gesture at root and then attaches the target. It then replays the
 * same event as a new down, so the gesture restarts from that point.
 */
package com.weltatix.jike.video.ui.list.touch

import android.content.Context
import android.graphics.Point
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.ViewConfiguration

class ListTouchInterceptor {

    /**
     * Set on down and cleared on up or cancel; while it is null, moves are ignored.
     */
    private var downPoint: Point? = null
    private var touchSlop: Int? = null
    /**
     * list source
     */
    lateinit var list: ListTouchSource
    /**
     * root
     */
    lateinit var root: TouchEventSink
    /**
     * fullscreen
     */
    lateinit var full: ListTouchHost

    fun onTouchEvent(event: MotionEvent, context: Context) {

        if (full.isFullscreen) return

        when (event.actionMasked) {
            ACTION_DOWN -> {
                downPoint = Point(event.x.toInt(), event.y.toInt())
            }

            ACTION_UP, ACTION_CANCEL -> {
                downPoint = null
            }
            ACTION_MOVE -> {
                val downPoint = downPoint
                if (downPoint == null) {
                    return
                }

                // Skips moves that are not more vertical than horizontal, for example dx 30 and dy
                // 30.
                if (Math.abs(event.y - downPoint.y) <= Math.abs(event.x - downPoint.x)) {
                    return
                }

                // Only downward drags pass, because dy must exceed the slop; an upward move has
                // negative dy and never triggers.
                if (event.y - downPoint.y <= getTouchSlop(context)) {
                    return
                }

                // Does nothing when the list is at its end or has no target.
                list.takeIf { !it.isAtEnd }?.target?.let {
                    event.action = ACTION_CANCEL
                    root.dispatchEvent(event)
                    full.attachTarget(it)

                    event.action = ACTION_DOWN
                    root.dispatchEvent(event)
                }

            }
        }
    }

    /**
     * Reads the scaled slop on the first call and caches it for later moves.
     */
    private fun getTouchSlop(context: Context): Int {
        var touchSlop = touchSlop
        if (touchSlop == null) {
            val configuration = ViewConfiguration.get(context)
            touchSlop = configuration.scaledTouchSlop
            this.touchSlop = touchSlop
        }
        return touchSlop
    }
}
