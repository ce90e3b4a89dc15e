/*
 * Draws up to two circles around a view's padded content: a solid stroke ring set by setBorder and
 * a gradient ring set by setBorderGradient. The gradient shader depends on the view size, so it is
 * built in updateSize from onSizeChanged, or at once by setBorderGradient when the view already
 * has a size. draw reads the stored values on each frame. In night mode the gradient ring gets a
 * tint filter and the solid ring is skipped.
 */
package com.weltatix.jike.widget.view.badge

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuffColorFilter
import android.graphics.Shader
import android.view.View
import android.widget.ImageView
import com.weltatix.jike.core.night.NightHelper
import com.weltatix.jike.core.night.NightModeAttacher
import io.belvinor.android.sdk.attr.color

class CircleHelper(private val view: View) {

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    /**
     * Built once from the night tint color and mode, and set on the gradient paint only in night
     * mode.
     */
    private val nightColorFilter = PorterDuffColorFilter(NightModeAttacher.tintColor, NightModeAttacher.tintMode)
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }
    private var strokeColor: Int = 0
    private var strokeWidth: Float = 0f
    private var gradientColors: IntArray = IntArray(0)
    private var gradientStrokeWidth: Float = 0f
    private var gradientPadding: Int = 0

    companion object {

        /**
         * Calls on views that are not a BadgeImageView are ignored.
         */
        fun setBorder(iv: ImageView, strokeColor: Int, strokeWidth: Float) {
            (iv as? BadgeImageView)?.setBorder(strokeColor, strokeWidth)
        }

        fun setBorderGradient(iv: ImageView, colorArray: IntArray, gradientBorderWidth: Float, gradientBorderPadding: Int) {
            (iv as? BadgeImageView)?.setBorderGradient(colorArray, gradientBorderWidth, gradientBorderPadding)
        }
    }

    fun setBorder(strokeColor: Int, strokeWidth: Float) {
        this.strokeColor = strokeColor
        this.strokeWidth = strokeWidth
        view.invalidate()
    }

    fun setBorderGradient(borderColors: IntArray, gradientBorderWidth: Float, gradientPadding: Int) {
        gradientColors = borderColors
        gradientStrokeWidth = gradientBorderWidth
        this.gradientPadding = gradientPadding
        if (view.width > 0 && view.height > 0) {
            updateShader(view.width, view.height)
        }
        view.invalidate()
    }

    fun updateSize(viewWidth: Int, viewHeight: Int) {
        updateShader(viewWidth, viewHeight)
    }

    private fun updateShader(w: Int, h: Int) {
        if (gradientColors.size > 1) {
            // Opaque white keeps the paint's alpha from fading the gradient, which runs diagonally
            // from the top-left corner to the bottom-right. With one color the ring is solid, and
            // with none draw skips it.
            gradientPaint.color = Color.WHITE
            gradientPaint.shader = LinearGradient(0f, 0f, w.toFloat(), h.toFloat(), gradientColors, null, Shader.TileMode.CLAMP)
        } else {
            gradientPaint.shader = null
            if (gradientColors.isNotEmpty()) {
                gradientPaint.color = gradientColors[0]
            }
        }

    }

    fun draw(canvas: Canvas) {
        if (view.width == 0 || view.height == 0) {
            return
        }
        val horizontalPadding = view.paddingLeft + view.paddingRight
        val verticalPadding = view.paddingTop + view.paddingBottom
        // The centre is the middle of the padded content; for example, width 100 with padding 10
        // on each side gives cx 50.
        val cx = (view.width - horizontalPadding) / 2f + view.paddingLeft
        val cy = (view.height - verticalPadding) / 2f + view.paddingTop
        if (gradientColors.isNotEmpty() && gradientStrokeWidth > 0) {
            gradientPaint.strokeWidth = gradientStrokeWidth
            gradientPaint.colorFilter = if (NightHelper.isNightMode(view.context)) nightColorFilter else null
            // The ring lies outside the content circle. Content width 80, gradient width 4 and
            // padding 2 give radius 44, so the stroke spans 42..46.
            canvas.drawCircle(cx, cy, (view.width - horizontalPadding) / 2f + gradientStrokeWidth / 2f + gradientPadding, gradientPaint)
        }
        if (strokeColor != 0 && strokeWidth > 0 && !NightHelper.isNightMode(view.context)) {
            strokePaint.color = view.context.color(strokeColor)
            strokePaint.strokeWidth = strokeWidth
            // Subtracting strokeWidth keeps this stroke inside the content. Width 100, no padding
            // and stroke width 4 give radius 48, so the stroke spans 46..50.
            canvas.drawCircle(cx, cy, (view.width - horizontalPadding - strokeWidth) / 2f, strokePaint)
        }
    }
}
