/*
 * Draws a pull-to-refresh indicator. While pulling, it shows a short arc with a vertical tick that
 * fills with progress. After release, the arc grows toward a full circle while the tick shrinks;
 * during refreshing the stroke also thins, and the view spins once the arc is nearly complete.
 * setRefreshState copies a RefreshState and invalidates, onDraw picks the drawing by status, and
 * onLayout centers vertically on the height from setViewHeight.
 */
package io.belvinor.android.sdk.widget.refresh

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

class RefreshSpinnerView(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attributeSet, defStyle) {

    companion object {
        /**
         * Status 0, the initial value and the one reset sets, means idle: onDraw draws nothing for
         * it, yet isPulling counts it as pulling.
         */
        const val PULLING = 1

        const val READY = 2
        const val RELEASED = 3
        const val REFRESHING = 4
    }

    var status: Int = 0
        private set

    private var centerX: Int = 0
    private var centerY: Int = 0

    private var activeColor = 0
    private var inactiveColor = 0

    private var viewHeight: Int = 0

    private val lightColor: Int =
        ContextCompat.getColor(context, R.color.widget_refresh_view_light_color)

    private val dimColor: Int =
        ContextCompat.getColor(context, R.color.widget_refresh_view_dim_color)

    private val paint = Paint()
    private val path: Path
    private val arcRect: RectF
    private val arcRectBody: RectF

    /**
     * Mutable because drawRefreshing thins it each frame and reset restores it; tickLength and
     * radius are computed once from the initial value, so they never shrink.
     */
    private var strokeWidth: Float = context.dip(5).toFloat()

    /**
     * 箭头的长度
     */
    private val tickLength = strokeWidth * 2.6f

    /**
     * 弧线的半径
     */
    private val radius = strokeWidth * 1.75f

    /**
     * Sweeps in degrees: the pulling arc uses the first, and the refreshing arc grows from the
     * first to the second with progress.
     */
    private val arcAngles = intArrayOf(84, 353)
    private var progress = 0.1f
    private var strokeShrinkRate = 0.1f

    init {
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true

        path = Path()
        arcRect = RectF()
        arcRectBody = RectF()

        applyTheme(false)
        paint.strokeWidth = strokeWidth
    }

    fun isReleased() = status == RELEASED

    fun applyTheme(light: Boolean) {
        this.activeColor = if (light) lightColor else dimColor
        this.inactiveColor = if (light) dimColor else lightColor
    }

    fun setCenter(measuredWidth: Int, measuredHeight: Int) {
        // The arc's bounding box spans centerX - 2 * radius to centerX, so adding radius puts the
        // circle's center at the horizontal middle and the tick on its right edge, where a sweep
        // from 0 degrees starts.
        centerX = (measuredWidth / 2 + radius).toInt()
        centerY = measuredHeight / 2
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        setCenter(measuredWidth, viewHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when (status) {
            PULLING, READY -> drawPulling(canvas)
            RELEASED, REFRESHING -> drawRefreshing(canvas)
        }
    }

    private fun drawPulling(canvas: Canvas) {
        //绘制圆弧
        path.reset()
        path.moveTo(centerX.toFloat(), centerY.toFloat())
        val arcRect = this.arcRect
        arcRect.set(
            (centerX - 2 * radius),
            (centerY - radius),
            centerX.toFloat(),
            (centerY + radius)
        )
        paint.color = activeColor
        path.addArc(arcRect, 0f, arcAngles[0].toFloat())
        canvas.drawPath(path, paint)

        //绘制箭头
        path.reset()
        // The full-length tick is drawn first in the inactive color as a track, then overdrawn in
        // the active color; at progress 0.5 the overlay covers half of tickLength.
        paint.color = inactiveColor
        path.moveTo(
            centerX.toFloat(),
            centerY.toFloat()
        )
        path.lineTo(centerX.toFloat(), centerY - tickLength)
        canvas.drawPath(path, paint)

        val progress = min(progress, 1.0f)
        path.reset()
        path.moveTo(
            centerX.toFloat(),
            centerY.toFloat()
        )
        path.lineTo(centerX.toFloat(), centerY - tickLength * progress)
        paint.color = activeColor
        canvas.drawPath(path, paint)
    }

    private fun drawRefreshing(canvas: Canvas) {
        paint.isAntiAlias = true
        if (status == REFRESHING) {
            // Each frame adds 1/360 to the rate and removes that fraction of the current width,
            // stopping at 1 px; 10 px at rate 0.1 + 1/360 becomes about 8.97 px.
            strokeShrinkRate = min(strokeShrinkRate + 1 / 360f, 1.0f)
            strokeWidth = max(strokeWidth - strokeShrinkRate * strokeWidth, 1f)
            paint.strokeWidth = strokeWidth
        }

        path.reset()
        val arcRect = this.arcRectBody
        arcRect.set(
            (centerX - 2 * radius),
            (centerY - radius),
            centerX.toFloat(),
            (centerY + radius)
        )
        paint.color = activeColor
        val minArc = arcAngles[0]
        val maxArc = arcAngles[1]
        // At progress 0.5 the sweep is 84 + 269 * 0.5 = 218.5 degrees.
        path.addArc(arcRect, 0f, (minArc + (maxArc - minArc) * progress))
        canvas.drawPath(path, paint)

        path.reset()
        path.moveTo(
            centerX.toFloat(),
            (centerY + 1).toFloat()
        )
        // The tick's length is tickLength * (1 - progress), reaching zero at progress 1.
        path.lineTo(
            centerX.toFloat(),
            (centerY + 1) - tickLength + tickLength * this.progress
        )
        canvas.drawPath(path, paint)

        // Progress grows 0.05 per frame, so from the 0 set on release the arc completes in about
        // twenty frames. From 0.95 on, each frame rotates by -348 degrees around the circle's
        // center, which looks like a 12-degree clockwise step, and the invalidate below keeps
        // redrawing.
        this.progress += 0.05f
        this.progress = min(progress, 1.0f)
        if (this@RefreshSpinnerView.progress >= 0.95f) {
            pivotX = centerX - radius
            pivotY = centerY.toFloat()
            rotation = rotation - 348
        }
        invalidate()
    }

    fun setRefreshState(refreshBean: RefreshState) {
        this.progress = refreshBean.getProgress()
        this.status = refreshBean.getStatus()

        invalidate()
    }

    fun setViewHeight(viewHeight: Int) {
        this.viewHeight = viewHeight
    }

    fun isPulling(): Boolean {
        return status == 0 || status == PULLING || status == READY
    }

    fun reset() {
        progress = 0.1f
        strokeShrinkRate = 0.1f
        status = 0
        strokeWidth = context.dip(5).toFloat()
        paint.strokeWidth = strokeWidth
        rotation = 0f
    }

    /**
     * Normalizes its input: a non-refreshing state with progress at or above 1 becomes READY,
     * REFRESHING always carries progress 1, and the status-only constructor uses progress 0.
     */
    class RefreshState {

        private val progress: Float
        private val status: Int

        constructor(progress: Float, status: Int) {
            if (status != REFRESHING) {
                this.progress = progress
                this.status = if (progress >= 1) READY else status
            } else {
                this.progress = 1f
                this.status = status
            }
        }

        constructor(status: Int) {
            progress = 0.0f
            this.status = status
        }

        fun getProgress() = progress
        fun getStatus() = status
    }
}
