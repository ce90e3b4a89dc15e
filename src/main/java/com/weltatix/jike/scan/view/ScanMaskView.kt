/*
 * Draws a dimmed overlay with a clear centered square, yellow corner marks just outside it, a scan
 * line sweeping inside it, and an optional tip below. onSizeChanged computes cropRect, which
 * onDraw and the animator's update listener both read. The animator moves the line's bounds and
 * invalidates to redraw. Callers start and stop the sweep, and detaching also stops it.
 */
package com.weltatix.jike.scan.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.weltatix.jike.core.util.DrawableUtils
import io.belvinor.jellow.R

import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.sp
import io.belvinor.android.sdk.attr.useAttrs

class ScanMaskView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val cornerLength = context.dip(12).toFloat()
    private val strokeWidth = context.dip(3).toFloat()
    private val cornerPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.color = context.color(R.color.yellow)
        it.style = Paint.Style.STROKE
        it.strokeWidth = strokeWidth
        it.strokeJoin = Paint.Join.MITER
    }
    /**
     * L-shape for the top-left corner, from (0, cornerLength) up to the origin and then right;
     * drawCorner mirrors it for the other corners.
     */
    private val cornerPath: Path = Path().also {
        it.moveTo(0F, cornerLength)
        it.rLineTo(0F, -cornerLength)
        it.rLineTo(cornerLength, 0F)
    }
    private val maskColor = context.color(R.color.qr_code_scan_mask)
    /**
     * CLEAR erases the pixels it covers, used to cut the crop square out of the mask.
     */
    private val clearPaint: Paint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val inset = context.dip(6)

    /**
     * 二维码识别的裁剪区域，正方形
     */
    val cropRect: RectF = RectF()

    /**
     * 扫描线
     */
    private val scanLineHeight = context.dip(4)
    private val scanLine = DrawableUtils.getTintedDrawable(context, R.drawable.scan_line, context.color(R.color.yellow))
    private val scanLineBounds = Rect()
    /**
     * 控制扫描线的上下滚动
     */
    private val animator = ValueAnimator.ofFloat(0F, 1F).also {
        it.duration = 4000L
        it.repeatCount = ValueAnimator.INFINITE
        it.repeatMode = ValueAnimator.REVERSE
        it.addUpdateListener { anim ->
            val progress = anim.animatedValue as Float
            val top = cropRect.top + inset
            val bottom = cropRect.bottom - inset - scanLineHeight
            scanLineBounds.top = (top + progress * (bottom - top)).toInt()
            scanLineBounds.bottom = scanLineBounds.top + scanLineHeight
            scanLine.bounds = scanLineBounds
            invalidate()
        }
    }

    private val textPaint = Paint().apply {
        textSize = context.sp(12).toFloat()
        color = context.color(R.color.white)
        textAlign = Paint.Align.CENTER
    }
    private var tips: String? = null

    init {
        useAttrs(attrs, R.styleable.ScanMaskView) {
            tips = getString(R.styleable.ScanMaskView_scan_tips)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawMask(canvas)
        scanLine.draw(canvas)
        drawCorner(canvas, 1, 1)
        drawCorner(canvas, -1, 1)
        drawCorner(canvas, 1, -1)
        drawCorner(canvas, -1, -1)
        tips?.takeIf { it.isNotEmpty() }?.let { tips ->
            canvas.drawText(tips,
                    cropRect.centerX(),
                    cropRect.bottom + context.dip(25),
                    textPaint
            )
        }
    }

    private fun drawMask(canvas: Canvas) {
        // The offscreen layer keeps CLEAR confined to the mask color just drawn, and the restore
        // composites the result onto the view.
        val saveCount = canvas.saveLayer(null, null)
        canvas.drawColor(maskColor)
        // 抠掉中间二维码识别的区域
        canvas.drawRect(cropRect, clearPaint)
        canvas.restoreToCount(saveCount)
    }

    private fun drawCorner(canvas: Canvas, flipX: Int, flipY: Int) {
        val saveCount = canvas.save()
        try {
            // Scaling by -1 around the canvas center mirrors the top-left mark to the other
            // corners, which matches the crop square because onSizeChanged centers it.
            canvas.scale(flipX.toFloat(), flipY.toFloat(), canvas.width / 2F, canvas.height / 2F)
            canvas.translate(cropRect.left - inset, cropRect.top - inset)
            canvas.drawPath(cornerPath, cornerPaint)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    fun startScanAnimation() {
        animator.start()
    }

    fun stopScanAnimation() {
        animator.cancel()
    }

    override fun onSizeChanged(w: Int, h: Int, old: Int, oldh: Int) {
        super.onSizeChanged(w, h, old, oldh)
        // The square is 60% of the shorter side and centered: w 1000, h 2000 gives length 600 and
        // rect (200, 700, 800, 1300).
        val length = Math.min(w, h) * 0.6F
        val left = (w - length) / 2F
        val top = (h - length) / 2F
        val right = left + length
        val bottom = top + length
        cropRect.set(left, top, right, bottom)
        // The line spans the square minus inset on each side, and the animator later changes only
        // its vertical position.
        scanLineBounds.set(0, 0, (length - inset * 2).toInt(), scanLineHeight)
        scanLineBounds.offset(left.toInt() + inset, top.toInt() + inset)
    }

    /**
     * Cancels the infinite animator so it stops invalidating a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopScanAnimation()
    }

}
