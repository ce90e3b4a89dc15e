/*
 * Full-size overlay view that hands every touch event to a SwipeDetector and redraws from its
 * progress. The curve follows the finger's height and grows with the drag. The tick tracks drag
 * progress at the curve's anchor. All three drawables are resized with the view and drawn in list
 * order.
 */
package com.weltatix.jike.widget.view.swipe

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import com.weltatix.jike.widget.view.anim.ArcDrawable
import com.weltatix.jike.widget.view.anim.BaseDrawable
import com.weltatix.jike.widget.view.anim.CurveDrawable
import com.weltatix.jike.widget.view.anim.TickDrawable

@SuppressLint("ViewConstructor")
class SwipeView constructor(context: Context, validator: () -> Boolean, onSwipe: () -> Unit) : View(context) {
    private val positionState = CurveDrawable()
    private val swipeState = TickDrawable()
    private val touchState = ArcDrawable()
    /**
     * List order is draw order, so touchState paints last, on top.
     */
    private val handlers: List<BaseDrawable> = listOf(positionState, swipeState, touchState)
    private val swipeDetector = SwipeDetector(this, { yFraction, xFraction ->
        positionState.modify {
            setOffset(yFraction)
            setScale(xFraction)
        }
        swipeState.modify {
            setProgress(xFraction)
            // This is read after positionState is updated, so the tick uses the new anchor.
            center.set(positionState.anchor)
        }
        invalidate()
    }, onSwipe, validator)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        handlers.forEach {
            it.setSize(w, h)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        handlers.forEach {
            it.draw(canvas)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean = swipeDetector.handleTouch(e)
}
