/*
 * Draws a filled triangle that points up and fills the whole view. The fill color is read once
 * from the XML attributes when the view is built. The path is rebuilt on every size change, and
 * onDraw only fills that stored path.
 */
package com.weltatix.jike.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import com.weltatix.jike.AppResources
import com.weltatix.jike.core.click.view.NightView
import io.belvinor.android.sdk.attr.useAttrs

class TriangleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NightView(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private val path = Path()
    /**
     * Read from index 0 of the TriangleView styleable; it falls back to 0, which is a fully
     * transparent ARGB color, when the attribute is absent.
     */
    private var color: Int = 0

    init {
        paint.style = Paint.Style.FILL

        useAttrs(attrs, AppResources.Styleable.TriangleView) {
            color = getColor(0, 0)
        }

        paint.color = color
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The path is reset first so that old vertices do not pile up. For w=100 and h=50 it runs
        // (0,50) → (50,0) → (100,50): the apex sits at top centre and the base lies along the
        // bottom edge.
        path.reset()
        path.moveTo(0f, h.toFloat())
        path.lineTo(w.toFloat() / 2f, 0f)
        path.lineTo(w.toFloat(), h.toFloat())
        path.close()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawPath(path, paint)
    }
}
