/*
 * Outlines CropImageView's image. onDraw first draws the image, then lets a CornerMarkDrawer paint
 * the corners chosen by radiusConfig, then strokes a rounded rectangle in strokeColor. Radius and
 * color come from stroke_iv attributes. The color stays a resource id resolved on each draw, so
 * theme refreshes only need invalidate.
 */
package com.weltatix.jike.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import io.belvinor.jellow.R
import com.weltatix.jike.widget.animation.CornerMarkDrawer
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.useAttrs

class StrokeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CropImageView(context, attrs, defStyleAttr) {

    private lateinit var paint: Paint

    private lateinit var roundHelper: CornerMarkDrawer

    private val rect = RectF()

    private var radius: Float = 0f

    private var strokeColor: Int = 0
    /**
     * Declared above the init block because property initializers run in order, and initAttributes
     * reads strokeWidth to set up the paint.
     */
    private val strokeWidth = context.dimensionPixelSize(R.dimen.divider_size_thin).toFloat()
    private val halfStrokeWidth = strokeWidth / 2

    // 1111
    var radiusConfig: Int = 15

    init {
        radius = context.dip(2f).toFloat()
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        this.useAttrs(attrs, R.styleable.StrokeImageView) {
            strokeColor = getResourceId(R.styleable.StrokeImageView_stroke_iv_color, R.color.transparent)
            radius = getDimensionPixelSize(R.styleable.StrokeImageView_stroke_iv_radius, context.dip(2)).toFloat()
        }

        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth

        roundHelper = CornerMarkDrawer(context, radius) { invalidate() }.apply { setColor(R.color.jike_item_dark_gray) }
    }

    /**
     * Expects a color resource id, because onDraw resolves strokeColor with context.color.
     */
    fun setStrokeColor(color: Int) {
        strokeColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        roundHelper.setMirrorFlags(radiusConfig)
        roundHelper.draw(canvas)
        // Insetting by half the stroke keeps the line inside the view, and the reduced corner
        // radius keeps its outer edge on radius: radius 6px with a 2px stroke gives a 1px inset
        // and 5px corners.
        rect.set(halfStrokeWidth, halfStrokeWidth,
                (width - halfStrokeWidth),
                (height - halfStrokeWidth))
        paint.color = context.color(strokeColor)
        canvas.drawRoundRect(rect, radius - halfStrokeWidth, radius - halfStrokeWidth, paint)
    }

    override fun refreshNightTheme() {
        super.refreshNightTheme()
        invalidate()
    }

}
