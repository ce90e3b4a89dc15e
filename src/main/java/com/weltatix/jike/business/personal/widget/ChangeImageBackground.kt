/*
 * Draws only the bottom band of a dark-gray circle that is centered in the view with radius width
 * / 2. The circle is drawn into an offscreen layer, then a rectangle from the top down to height −
 * bottomCutHeight is drawn with SRC_OUT, which clears the circle wherever the two overlap. For
 * example, with height 100 and bottomCutHeight 30, the circle stays visible only in rows 70 to
 * 100.
 */
package com.weltatix.jike.business.personal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import androidx.core.math.MathUtils
import com.weltatix.jike.core.click.view.NightView
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.jellow.R

class ChangeImageBackground @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NightView(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)

    private var bottomCutHeight = 0

    init {
        paint.style = Paint.Style.FILL
        setBackgroundColor(Color.TRANSPARENT)

        useAttrs(attrs, R.styleable.ChangeImageBackground) {
            // Read from the first attribute of the styleable, defaulting to 0.
            bottomCutHeight = getDimensionPixelOffset(0, 0)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Clamped on every draw so the rectangle's bottom edge stays between 0 and height.
        bottomCutHeight = MathUtils.clamp(bottomCutHeight, 0, height)

        canvas?.let {
            it.apply {
                // The layer limits SRC_OUT clearing to this circle rather than to whatever was
                // drawn beneath the view.
                val layerId = saveLayer(null, null)

                paint.color = context.color(R.color.text_dark_gray_ar70)
                drawCircle(width / 2f, height / 2f, width / 2f, paint)
                paint.xfermode = xfermode

                paint.color = context.color(R.color.transparent)
                drawRect(0f, 0f, width.toFloat(), (height - bottomCutHeight).toFloat(), paint)

                // Reset because the paint is reused: the next onDraw must paint the circle
                // normally.
                paint.xfermode = null
                restoreToCount(layerId)
            }
        }
    }
}
