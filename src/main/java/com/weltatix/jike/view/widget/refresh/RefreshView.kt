/*
 * Draws a pull-to-refresh icon made of an arc and a vertical arrow line, driven by the status and
 * progress that setRefreshBean supplies. Statuses 1 and 2 draw a fixed arc with an arrow that
 * grows with progress. Statuses 3 and 4 animate: each frame raises progress by 0.05, which
 * lengthens the arc and shortens the arrow, and calls invalidate to request the next frame. Status
 * 4 also thins the stroke. reset() puts progress, growth, status, stroke width and rotation back
 * to their starting values.
 */
package com.weltatix.jike.view.widget.refresh

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import kotlin.math.max
import kotlin.math.min

class RefreshView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private var centerX = 0
    private var centerY = 0

    private val paint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    private var currentColor: Int = 0
    private var alternateColor: Int = 0

    private val lightColor = ContextCompat.getColor(context, R.color.widget_refresh_view_light_color)

    private val dimColor = ContextCompat.getColor(context, R.color.widget_refresh_view_dim_color)

    private val path = Path()

    private val arcRect = RectF()
    private val arcBounds = RectF()

    private var strokeWidth: Float = context.dip(5).toFloat()
    /**
     * arrowLength and radius are computed once from the starting 5dp stroke, so thinning the
     * stroke later does not shrink them.
     */
    private val arrowLength = strokeWidth * 2.6f

    private val radius = strokeWidth * 1.75f

    /**
     * Start and end sweep of the arc in degrees; during refresh, progress 0.5 gives 84 + 269 × 0.5
     * = 218.5.
     */
    private val sweepAngles = intArrayOf(84, 353)

    private var progress = 0.1f
    private var growth = 0.1f

    /**
     * 0: idle, 1 and 2: pulling, 3: refreshing, 4: refreshing while the stroke thins out
     */
    var status: Int = 0
        private set

    val isRefreshing: Boolean
        get() {
            return status == 3
        }

    init {
        setLightTheme(false)
        paint.strokeWidth = strokeWidth
    }


    fun setLightTheme(light: Boolean) {
        currentColor = if (light) lightColor else dimColor

        alternateColor = if (light) dimColor else lightColor
    }

    fun updateCenter(width: Int, height: Int) {
        // The arc spans centerX - 2 × radius to centerX, so moving the center right by radius puts
        // the arc's circle at the middle of the view.
        centerX = (width / 2 + radius).toInt()
        centerY = height / 2
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Uses the measured view size, so centerY sits halfway down the view.
        updateCenter(measuredWidth, measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when (status) {
            1, 2 -> drawPull(canvas)
            3, 4 -> drawRefreshing(canvas)
        }
    }

    /**
     * Draw pull refresh icon
     *
     * @param canvas The canvas
     */
    private fun drawPull(canvas: Canvas) {
        path.reset()
        path.moveTo(centerX.toFloat(), centerY.toFloat())
        // The arc starts at angle 0, its rightmost point (centerX, centerY), which is also where
        // the arrow starts.
        arcRect.set(centerX - 2 * radius, centerY - radius, centerX.toFloat(), centerY + radius)
        paint.color = currentColor
        path.addArc(arcRect, 0f, sweepAngles[0].toFloat())
        canvas.drawPath(path, paint)
        path.reset()
        path.moveTo(centerX.toFloat(), centerY.toFloat())
        // A 4dp track in the alternate colour, 1dp shorter than the full arrow, lies under the
        // foreground arrow, whose length is capped at arrowLength once progress reaches 1.
        path.lineTo(centerX.toFloat(), centerY - arrowLength + context.dip(1))
        paint.strokeWidth = context.dip(4).toFloat()
        paint.color = alternateColor
        canvas.drawPath(path, paint)
        path.reset()
        path.moveTo(centerX.toFloat(), centerY.toFloat())
        path.lineTo(centerX.toFloat(), centerY - arrowLength * min(progress, 1f))
        paint.color = currentColor
        // Restores the 5dp stroke that the track changed, because the same paint is used next.
        paint.strokeWidth = context.dip(5).toFloat()
        canvas.drawPath(path, paint)
    }

    /**
     * Draw refresh animation
     *
     * @param canvas The canvas
     */
    private fun drawRefreshing(canvas: Canvas) {
        paint.isAntiAlias = true
        if (status == 4) {
            // growth rises by about 1/360 per frame, up to 1, and the stroke loses that fraction
            // of itself each frame, never going below 1px.
            growth = min(growth + 0.0027777778f, 1f)
            strokeWidth = max(strokeWidth - growth * strokeWidth, 1f)
            paint.strokeWidth = strokeWidth
        }
        path.reset()
        arcBounds.set(centerX - 2 * radius, centerY - radius, centerX.toFloat(), centerY + radius)
        paint.color = currentColor
        path.addArc(arcBounds, 0f, sweepAngles[0] + (sweepAngles[1] - sweepAngles[0]) * progress)
        canvas.drawPath(path, paint)

        path.reset()
        path.moveTo(centerX.toFloat(), centerY + 1f)
        // The arrow runs from just below the center and shrinks as progress rises, reaching zero
        // length at progress 1.
        path.lineTo(centerX.toFloat(), centerY + 1f - arrowLength + arrowLength * progress)
        canvas.drawPath(path, paint)
        progress = min(progress + 0.05f, 1f)
        // Once progress has reached 0.95 and then stays capped at 1, each frame turns the view
        // about the arc's center; -348 degrees is a net 12-degree step.
        if (progress >= 0.95f) {
            pivotX = centerX - radius
            pivotY = centerY.toFloat()
            rotation -= 348f
        }
        // Requests another onDraw, so the animation keeps running while status stays 3 or 4.
        invalidate()
    }

    fun setRefreshBean(refreshBean: RefreshBean) {
        progress = refreshBean.progress
        status = refreshBean.state
        invalidate()
    }

    val isIdle: Boolean
        get() = status == 0 || status == 1 || status == 2

    /**
     * Sets no new invalidate call; status 0 draws nothing on the next draw.
     */
    fun reset() {
        progress = 0.1f
        growth = 0.1f
        status = 0
        strokeWidth = context.dip(5).toFloat()
        paint.strokeWidth = strokeWidth
        rotation = 0f
    }

    class RefreshBean {
        /**
         * 动画进度，百分比
         */
        val progress: Float
        /**
         * 刷新状态
         */
        val state: Int

        /**
         * State 4 forces progress to 1. Any other state whose progress reaches 1 becomes 2: (1.2,
         * 1) gives state 2 with progress 1.2, while (0.5, 3) stays state 3.
         */
        constructor(progress: Float, state: Int) {
            if (state == 4) {
                this.progress = 1f
            } else {
                this.progress = progress
            }
            this.state = if (this.progress >= 1f && state != 4) 2 else state
        }

        constructor(state: Int) {
            progress = 0f
            this.state = state
        }
    }
}
