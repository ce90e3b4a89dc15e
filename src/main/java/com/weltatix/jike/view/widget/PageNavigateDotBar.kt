/*
 * Draws a horizontally centered row of round dots, one per page, drawing the current page's dot at
 * a different alpha from the rest. The dot diameter equals the view height, and a fixed 8dp gap
 * separates the dots. When the width cannot fit them all, nothing is drawn and an error is logged
 * once. XML attributes set the count, the index and the two alphas at construction, and
 * setCurIndex redraws the view on each change.
 */
package com.weltatix.jike.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.ex.base.RgException
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.jellow.R

class PageNavigateDotBar @JvmOverloads constructor (
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * A single paint is shared by every dot, and onDraw switches its alpha per dot.
     */
    private val paint: Paint
    private val dotSpacing = context.dip(8)
    var count = 1
        private set
    private var selectedAlpha = 0xFF
    /**
     * 0xFF * 0.5 = 127.5, which truncates to 127.
     */
    private var unselectedAlpha = (0xFF * 0.5).toInt()
    var curIndex = 0
        private set

    /**
     * Limits the too-many-dots error to one log per instance, even though onDraw runs repeatedly.
     */
    private var warned = false

    init {
        paint = Paint().apply {
            color = context.color(R.color.white)
            style = Paint.Style.FILL
            isAntiAlias = true
            alpha = unselectedAlpha
        }

        useAttrs(attrs, io.belvinor.jellow.R.styleable.PageNavigateDotBar) {
            // A count of zero or less becomes 1, so at least one dot is drawn.
            count = Math.max(getInteger(R.styleable.PageNavigateDotBar_pageCount, count), 1)
            // Reads the count clamped on the previous line. Example: with count 3, an index of 5
            // becomes 2 and an index of -1 becomes 0.
            curIndex = Math.max(Math.min(getInt(R.styleable.PageNavigateDotBar_curIndex, curIndex), count - 1), 0)
            selectedAlpha = getInt(R.styleable.PageNavigateDotBar_selectedAlpha, selectedAlpha)
            unselectedAlpha = getInt(R.styleable.PageNavigateDotBar_unselectedAlpha, unselectedAlpha)
        }
    }

    private fun warnInvalidCount(needWidth: Int) {
        if (!warned) {
            warned = true
            Logger.get().error(InvalidDotCountException("Too much dot to draw needWidth: $needWidth providedWidth: $width dot count: $count"))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val radius = height / 2f
        // Despite its name, this holds the full dot width, which is the view height.
        val dotRadius = radius * 2
        // Example: height 10px, count 3 and spacing 16px give 3*10 + 16*2 = 62px.
        val needWidth = count * dotRadius + dotSpacing * (count - 1)
        if (width < needWidth) {
            // Width is 0 before layout, so no warning is logged then.
            if (width > 0) {
                warnInvalidCount(needWidth.toInt())
            }
            return
        }

        // Example: width 100 and needWidth 62 start the first dot at x = 19.
        var x = (width - needWidth) / 2f
        val checkpoint = canvas.save()
        for (i in 0 until count) {
            paint.alpha = if (i == curIndex) selectedAlpha else unselectedAlpha
            canvas.drawCircle(x + radius, radius, radius, paint)
            x += dotRadius + dotSpacing
        }
        canvas.restoreToCount(checkpoint)
    }

    class InvalidDotCountException(msg: String) : RgException(msg)

    /**
     * Ignores negative indices, indices of count or more, and the current index, so it redraws
     * only on a real change.
     */
    fun setCurIndex(index: Int) {
        if (index >= 0 && count > index && curIndex != index) {
            curIndex = index
            invalidate()
        }
    }

    /**
     * Unlike the attribute path, the value is stored as given and takes effect on the next draw.
     */
    fun setPageSum(pageSum: Int) {
        count = pageSum
    }

    companion object
}
