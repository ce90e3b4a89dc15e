/*
 * Turns touches on a RecyclerView's items into tap, press-start and press-end callbacks, each with
 * an adapter position. As an item touch listener it tracks the gesture in onInterceptTouchEvent.
 * As a Handler it times the long press with two chained messages: the first, posted at ACTION_DOWN
 * on an item, marks a tap as possible, and the second, after the long-press timeout, starts a
 * press. Once a long press fires, later moves are intercepted, so onTouchEvent receives them and
 * moves the press from item to item. A vertical move beyond the touch slop before that point
 * counts as a scroll and drops the pending messages.
 */
package com.weltatix.jike.business.chat.ui.widget

import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView

class LongPressTouchHandler(
        context: Context,
        private val onTap: (position: Int) -> Unit,
        private val onPressStart: (position: Int) -> Unit,
        private val onPressEnd: (position: Int) -> Unit) : Handler(), RecyclerView.OnItemTouchListener {
    private val touchSlop: Int
    private val downPoint = PointF()
    /**
     * Adapter position under the latest event. It is recomputed at the start of both touch
     * callbacks and is NO_POSITION when no child lies under the finger.
     */
    private var currentPosition = RecyclerView.NO_POSITION
    // position reported to onPressStart and later to onPressEnd
    private var pressedPosition = RecyclerView.NO_POSITION
    /**
     * Set only once the first message has run. An UP without a long press taps only when this is
     * true.
     */
    private var tapPending = false
    /**
     * longPressed stays true from the second message until the next ACTION_DOWN. pressing is true
     * only between startPress and endPress.
     */
    private var longPressed = false
    private var pressing = false
    private var scrolled = false

    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
    }

    private fun hasCurrentPosition(): Boolean {
        return currentPosition != RecyclerView.NO_POSITION
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        currentPosition = findPosition(rv, e)
        var intercept = false
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downPoint.set(e.x, e.y)
                tapPending = false
                longPressed = false
                pressing = false
                scrolled = false

                if (hasCurrentPosition()) {
                    // Even with a delay of 0, tapPending is set on a later loop pass. An UP that
                    // is handled before the queue runs removes the message and yields no tap.
                    sendEmptyMessageDelayed(DO_LONG_PRESS_HANDLER, 0)
                }
            }
            MotionEvent.ACTION_UP ->
                if (!scrolled) {
                    removeMessages(DO_LONG_PRESS_HANDLER)
                    removeMessages(DO_LONG_PRESS_HANDLER2)
                    if (longPressed) {
                        if (pressing) {
                            endPress()
                        }
                    } else if (tapPending) {
                        tap()
                    }
                }
            MotionEvent.ACTION_CANCEL -> {
                removeMessages(DO_LONG_PRESS_HANDLER)
                removeMessages(DO_LONG_PRESS_HANDLER2)
                if (pressing) {
                    endPress()
                }
            }
            MotionEvent.ACTION_MOVE ->
                if (longPressed) {
                    intercept = true
                } else if (!scrolled && Math.abs(e.y - downPoint.y) > touchSlop) {
                    removeMessages(DO_LONG_PRESS_HANDLER)
                    removeMessages(DO_LONG_PRESS_HANDLER2)
                    scrolled = true
                }
        }
        return intercept
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        currentPosition = findPosition(rv, e)
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE ->
                if (hasCurrentPosition()) {
                    if (!pressing) {
                        startPress()
                    } else if (pressedPosition != RecyclerView.NO_POSITION && currentPosition != pressedPosition) {
                        endPress()
                        startPress()
                    }
                } else if (pressing) {
                    endPress()
                }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                if (pressing) {
                    endPress()
                }
        }
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            DO_LONG_PRESS_HANDLER -> {
                tapPending = true
                // The second message fires longPressTimeout milliseconds after the first one has
                // run, not after ACTION_DOWN.
                sendEmptyMessageDelayed(DO_LONG_PRESS_HANDLER2, longPressTimeout - 0)
            }
            DO_LONG_PRESS_HANDLER2 -> {
                longPressed = true
                startPress()
            }
        }
    }

    private fun findPosition(view: RecyclerView, event: MotionEvent): Int {
        val child = view.findChildViewUnder(event.x, event.y)
        return if (child != null) view.getChildAdapterPosition(child) else RecyclerView.NO_POSITION
    }

    private fun startPress() {
        pressing = true
        pressedPosition = currentPosition
        invokeWithPosition(onPressStart, pressedPosition)
    }

    private fun endPress() {
        // Reports pressedPosition rather than currentPosition, so onPressEnd gets the same item
        // onPressStart got even when the finger has left it.
        pressing = false
        invokeWithPosition(onPressEnd, pressedPosition)
    }

    private fun tap() {
        invokeWithPosition(onTap, currentPosition)
    }

    private fun invokeWithPosition(callback: (position: Int) -> Unit, position: Int) {
        // Negative positions, such as NO_POSITION, are dropped so no callback receives them.
        if (position >= 0) {
            callback(position)
        }
    }

    /**
     * Removes every pending message, so neither the tap flag nor a press is set by a gesture still
     * being timed.
     */
    fun cancelPending() {
        removeCallbacksAndMessages(null)
    }

    companion object {

        /**
         * Read once when the class is initialized, from the system default rather than from the
         * context passed to the constructor.
         */
        private val longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()

        const val DO_LONG_PRESS_HANDLER = 1
        const val DO_LONG_PRESS_HANDLER2 = 2
    }

}
