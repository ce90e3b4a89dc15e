/*
 * A touch strip that turns horizontal drags into a progress fraction between 0 and 1 and reports
 * each step, the drag end and plain taps through TouchCallback. onTouchEvent updates progress and
 * canDrawProgress, and both setters call invalidate so onDraw repaints. The fill shape is kept as
 * backgroundRegion, which updateClipPath rebuilds whenever the size or radius changes. onDraw
 * clips the progress rectangle to that region so the bar follows the rounded top corners, and it
 * paints nothing unless a drag has set canDrawProgress and it has not been cleared yet.
 */
package com.weltatix.jike.business.media.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.view.MotionEvent
import com.weltatix.jike.core.click.view.NightView
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import kotlin.math.abs

class MediaBackgroundProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    NightView(context, attrs, defStyle) {

    private val paint: Paint
    /**
     * Colors are resolved from the resource ids on every read, so each draw uses the current
     * resource value.
     */
    private val colorBackground: Int
        get() = context.color(backgroundColorRes)

    private val colorProgress: Int
        get() = context.color(progressColorRes)

    var progress: Float = 0f
        set(value) {
            // Clamped so drags past either edge stop at the limit: a value of 1.3 is stored as 1.
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    var radius: Float = 0f
        set(value) {
            field = value
            // If this is set before layout, bounds and the view size are still zero and the region
            // comes out empty; onSizeChanged rebuilds it with the real size.
            updateClipPath()
        }
    private var lastTouchX: Float = 0f
    private var lastTouchY: Float = 0f
    /**
     * True from the first move beyond the threshold until endDrag or a touch on a disabled view
     * clears it.
     */
    private var canDrawProgress: Boolean = false
        set(value) {
            field = value
            invalidate()
        }
    private var hasDragged: Boolean = false // 表明此次事件是否发生了拖拽，是的话不触发点击事件

    var touchEvent: TouchCallback? = null

    private var backgroundColorRes: Int = R.color.jike_background_white
    private var progressColorRes: Int = R.color.jike_background_gray
    private var backgroundRegion = Region()
    private var progressRegion = Region()
    private var bounds = RectF()
    private var progressRect = RectF()
    private val backgroundPath = Path()
    private val progressPath = Path()

    init {
        paint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds.set(0f, 0f, w.toFloat(), h.toFloat())
        updateClipPath()
    }

    private fun updateClipPath() {
        backgroundPath.reset()
        // The radii array lists x/y pairs for top-left, top-right, bottom-right and bottom-left,
        // so only the two top corners are rounded.
        backgroundPath.addRoundRect(
            bounds,
            floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f),
            Path.Direction.CCW
        )
        // The region is the path intersected with the view rectangle, and onDraw later uses it as
        // the clip for the progress fill.
        backgroundRegion.setPath(backgroundPath, Region(Rect(0, 0, width, height)))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Called for every event, including events on a disabled view, before any other check.
        touchEvent?.onTouchStart()
        if (!isEnabled) {
            canDrawProgress = false
            invalidate()
            // Returning false for the down event means the rest of that gesture is not delivered
            // to this view.
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
                hasDragged = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - lastTouchX
                // dx is measured from the previous event, and lastTouchX moves on either way, so
                // each single step must exceed 5 px to count.
                if (abs(dx) > 5) {
                    canDrawProgress = true
                    // The step is scaled by the view width: on a 500 px wide view a 50 px move
                    // adds 0.1, and the setter then clamps the sum.
                    progress += dx / bounds.width()
                    touchEvent?.onProgressChange(progress)
                    hasDragged = true
                }
                lastTouchX = event.x
                lastTouchY = event.y
            }
            MotionEvent.ACTION_UP -> {
                // A tap is reported only when no move in the gesture passed the threshold; both up
                // and cancel then end the drag.
                if (!hasDragged) touchEvent?.onClick()
                endDrag()
            }
            MotionEvent.ACTION_CANCEL -> {
                endDrag()
            }
        }

        return true
    }

    private fun endDrag() {
        canDrawProgress = false
        touchEvent?.onDragEnd()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (!canDrawProgress) return
        paint.color = colorBackground
        backgroundPath.reset()
        // backgroundPath is overwritten here with the region outline, and updateClipPath rebuilds
        // it from bounds on the next size or radius change.
        backgroundRegion.getBoundaryPath(backgroundPath)
        canvas.drawPath(backgroundPath, paint)

        // progress 区域
        progressPath.reset()
        // On a 400 px wide view at progress 0.25, the rectangle spans x 0 to 100 over the full
        // height.
        progressRect.set(0f, 0f, bounds.width() * progress, bounds.height())
        progressPath.addRect(progressRect, Path.Direction.CCW)
        // Intersecting with backgroundRegion keeps the fill inside the rounded top corners.
        progressRegion.setPath(progressPath, backgroundRegion)

        paint.color = colorProgress
        progressPath.reset()
        progressRegion.getBoundaryPath(progressPath)
        canvas.drawPath(progressPath, paint)
    }

    interface TouchCallback {
        fun onProgressChange(progress: Float)
        fun onTouchStart()
        fun onDragEnd()
        fun onClick()
    }
}
