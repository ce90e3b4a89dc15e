/*
 * Draws a circular progress indicator: an outlined, shaded disc with a filled pie slice growing
 * clockwise from the top. setProgress animates from the drawn value to the new one; onDraw reads
 * the animator's value and keeps invalidating while it runs. Once a run to 1 ends, the view fades
 * out and drops the animator. It starts gone and appears on a progress update.
 */
package com.weltatix.jike.view.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import com.weltatix.jike.widget.animation.AnimatorUtils
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import kotlin.math.max
import kotlin.math.min

class FanShapeProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val foregroundColor = context.color(R.color.white_ar90)
    /**
     * Gap between the view edge and the pie slice.
     */
    private val inset = context.dip(3).toFloat()
    private val strokeWidth = context.dip(1)

    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = foregroundColor
        style = Paint.Style.FILL
    }
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = foregroundColor
        style = Paint.Style.STROKE
        strokeWidth = this@FanShapeProgressBar.strokeWidth.toFloat()
    }
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = context.color(R.color.black_ar20)
        style = Paint.Style.FILL
    }

    // 修改进度相关
    private var progress = 0F
    private var progressAnimator: ValueAnimator? = null
    /**
     * Value being drawn; 0 when no animator exists, e.g. before the first update or after the
     * fade-out.
     */
    private val currentProgress get() = progressAnimator?.animatedValue as? Float ?: 0f

    private var circleBounds: RectF? = null
    private var arcBounds: RectF? = null

    init {
        visibility = View.GONE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is forced to the width so disc and slice stay round.
        val width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY)
        // view 永远是一个正方形
        super.onMeasure(width, width)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        arcBounds = RectF(inset, inset, w - inset, h - inset)
        circleBounds = RectF(0f, 0f, w.toFloat(), h.toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (circleBounds != null) {
            // Radius is half the width less the stroke, e.g. 27px for a 60px view with a 3px
            // stroke.
            canvas.drawCircle(
                    circleBounds!!.centerX(),
                    circleBounds!!.centerY(),
                    circleBounds!!.centerX() - strokeWidth,
                    outlinePaint
            )
            canvas.drawCircle(
                    circleBounds!!.centerX(),
                    circleBounds!!.centerY(),
                    circleBounds!!.centerX() - strokeWidth,
                    shadowPaint
            )
        }
        if (arcBounds != null) {
            // 至少显示 3%
            val p = max(currentProgress, 0.03f)
            canvas.drawArc(arcBounds!!, -90f, 360 * p, true, arcPaint)
        }

        progressAnimator?.let {
            // Invalidating from onDraw drives the animation frame by frame.
            if (it.isRunning) {
                invalidate()
            } else if (progress == 1f) {
                ViewAnimUtils.fadeOut(this, 100)
                progressAnimator = null
            }
        }
    }

    fun setProgress(newProgress: Float) {
        if (newProgress == progress) {
            return
        }
        if (!isShown && newProgress == 1f) {
            // 从未见过进度条，则直接过滤 1f 的事件
            return
        }
        progress = newProgress
        visibility = View.VISIBLE

        progressAnimator?.let { AnimatorUtils.cancelAnimator(it, false) }

        val current = currentProgress
        // Starts at the smaller of drawn and new value and takes 400 ms per full range of
        // increase: 0.2 to 0.7 takes 200 ms. A decrease starts at the new value with zero
        // duration, so it jumps.
        progressAnimator = ValueAnimator.ofFloat(min(current, progress), progress).setDuration((max(0f, progress - current) * 400L).toLong()).apply {
            start()
        }

        // request redraw
        invalidate()
    }

    companion object {
    }
}
