/*
 * Measures and draws a story tag's text: single-line text from the paint's text bounds, multi-line
 * text through a StaticLayout wrapped at a given width. create is the only way to build one. It
 * sets text and size, measures textBounds, pads them into bounds, then lets the caller shift both
 * rects. draw renders the text once into a bitmap the size of bounds and reuses it until
 * clearCache recycles it. If the bitmap cannot be created, the text is drawn straight onto the
 * canvas on every call.
 */
package com.weltatix.jike.business.story.tag

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.widget.animation.BitmapUtils
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.sp
import io.belvinor.jellow.R

class TagTextRenderer private constructor(context: Context, // 自己逻辑处理的单行可以少这部分开销
                                          val isSingleLine: Boolean) {

    var text = ""
        private set(value) {
            field = value
            textValid = checkText(value)
        }
    private var textValid = false

    private var cachedBitmap: Bitmap? = null

    val textBounds = Rect()
    val bounds = Rect()
    /**
     * TextSize With Unit SP
     */
    var textSize = 18
        /**
         * Setting the size also updates the paint, converting sp to pixels. The initial 18 is
         * applied in init instead, because this setter does not run for the initializer.
         */
        private set(value) {
            textPaint.textSize = ServiceHub.application.sp(value).toFloat()
            field = value
        }
    var textColor: Int = context.color(R.color.white)
        set(value) {
            textPaint.color = value
            field = value
        }
    var backgroundColor: Int = context.color(R.color.yellow)
        set(value) {
            backgroundPaint.color = value
            field = value
        }
    private val borderColor: Int

    val textPaint: TextPaint
    val backgroundPaint: Paint
    val borderPaint: Paint

    private val bitmapPaint = Paint().apply {
        isFilterBitmap = true
        isAntiAlias = true
    }
    var layout: StaticLayout? = null

    /**
     * Declared before init so it is already set when the border paint reads it.
     */
    private var borderWidth = context.dip(1).toFloat()

    init {
        borderColor = context.color(R.color.white)

        textPaint = TextPaint().apply {
            textSize = ServiceHub.application.sp(this@TagTextRenderer.textSize).toFloat()
            color = textColor
            isAntiAlias = true
        }

        backgroundPaint = Paint().apply {
            color = backgroundColor
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        borderPaint = Paint().apply {
            color = borderColor
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = borderWidth

            setShadowLayer(context.dip(0.5f).toFloat(),
                    0f,
                    0f,
                    context.color(R.color.black))
        }
    }

    /**
     * Passing null recycles the current bitmap before dropping it; a non-null bitmap replaces the
     * reference without recycling.
     */
    private fun setCachedBitmap(bitmap: Bitmap?) {
        if (bitmap == null) {
            cachedBitmap?.recycle()
        }
        cachedBitmap = bitmap
    }

    /**
     * Offset to [textBounds] and [bounds]
     */
    private fun offset(dx: Int, dy: Int) {
        // Both rects move together, so the text keeps its place inside the padding.
        bounds.offset(dx, dy)
        textBounds.offset(dx, dy)
    }

    fun draw(canvas: Canvas) {
        // The bitmap's origin is bounds' top-left, hence the shift by -bounds.left and -bounds.top
        // when drawing into it.
        if (textValid && cachedBitmap == null) {
            if (isSingleLine) {
                val bitmap = BitmapUtils.createBitmap(bounds.width(), bounds.height())
                if (bitmap != null) {
                    val bitmapCanvas = Canvas(bitmap)
                    // The y value reduces to textBounds.bottom - bounds.top - fontMetrics.bottom,
                    // the baseline in bitmap space. Example: bounds.top -24, textBounds.bottom 12
                    // and fontMetrics.bottom 7 give a baseline at 36 - 7 = 29.
                    bitmapCanvas.drawText(text,
                            textBounds.left.toFloat() - bounds.left,
                            (bounds.height() - (bounds.bottom - textBounds.bottom)).toFloat() - textPaint.fontMetrics.bottom,
                            textPaint)
                    setCachedBitmap(bitmap)
                } else {
                    setCachedBitmap(null)
                }
            } else {
                val bitmap = BitmapUtils.createBitmap(bounds.width(), bounds.height())
                if (bitmap != null) {
                    val bitmapCanvas = Canvas(bitmap)
                    drawLayout(bitmapCanvas,
                            textBounds.left.toFloat() - bounds.left,
                            textBounds.top.toFloat() - bounds.top)
                    setCachedBitmap(bitmap)
                } else {
                    setCachedBitmap(null)
                }
            }
        }

        // The local copy lets the smart cast to non-null hold for drawBitmap.
        val cachedBitmap = this.cachedBitmap
        if (cachedBitmap != null) {
            canvas.drawBitmap(cachedBitmap,
                    bounds.left.toFloat(),
                    bounds.top.toFloat(),
                    bitmapPaint)
        } else {
            if (isSingleLine) {
                canvas.drawText(text,
                        textBounds.left.toFloat(),
                        textBounds.bottom - textPaint.fontMetrics.bottom,
                        textPaint)
            } else {
                // multi line
                drawLayout(canvas, textBounds.left.toFloat(), textBounds.top.toFloat())
            }
        }
    }

    private fun drawLayout(canvas: Canvas, dx: Float, dy: Float) {
        // Saving and restoring confines the translation to the layout draw. layout must be set,
        // which create does for multi-line renderers only.
        val saveCount = canvas.save()
        canvas.translate(dx, dy)
        layout!!.draw(canvas)
        canvas.restoreToCount(saveCount)
    }

    /**
     * Returns null for single-line renderers, which have no layout; otherwise returns the last
     * line's width plus the given padding.
     */
    fun getLastLineWidth(heightPadding: Int): Float? {
        return layout?.let {
            it.getLineWidth(it.lineCount - 1) + heightPadding
        }
    }

    /**
     * Like getLastLineWidth, but returns the top of the last line in layout pixels.
     */
    fun getLastLineTop(heightPadding: Int): Int? {
        return layout?.let {
            it.getLineTop(it.lineCount - 1) + heightPadding
        }
    }

    fun clearCache() {
        setCachedBitmap(null)
    }

    companion object {

        private fun checkText(text: String) = true

        /**
         * The width is the widest line, not the wrap width, so a short text gets a narrow tag.
         */
        private fun measureLayout(layout: StaticLayout): Rect {
            var width = 0f
            for (i in 0 until layout.lineCount) {
                val lineWidth = layout.getLineWidth(i)
                if (lineWidth > width) {
                    width = lineWidth
                }
            }
            return Rect(0, 0, width.toInt(), layout.height)
        }

        private fun applyLayoutPadding(instance: TagTextRenderer, context: Context) {
            instance.apply {
                textBounds.set(measureLayout(layout!!))

                // Multi-line padding is 8dp left and right and 2dp top and bottom around the
                // layout box, which sits at the origin.
                bounds.set(textBounds)
                // 作为内容填充
                bounds.apply {
                    left -= context.dip(8).toInt()
                    top -= context.dip(2).toInt()
                    right += context.dip(8).toInt()
                    bottom += context.dip(2).toInt()
                }
            }
        }

        private fun applyPlainPadding(instance: TagTextRenderer, context: Context) {
            instance.apply {
                bounds.set(textBounds)

                // 作为内容填充
                bounds.apply {
                    // Single-line padding is uneven: 29dp on the left against 8dp on the right,
                    // with 4dp top and bottom.
                    left -= context.dip(29).toInt()
                    top -= context.dip(4).toInt()
                    right += context.dip(8).toInt()
                    bottom += context.dip(4).toInt()
                }
            }
        }

        fun create(context: Context,
                   text: String,
                   textSizeSP: Int,
                   isSingleLine: Boolean = false,
                   constraintWidth: Int? = null,
                   boundsAdjuster: Rect.() -> Pair<Int, Int>): TagTextRenderer {
            val result = TagTextRenderer(context, isSingleLine)
            result.text = text
            result.textSize = textSizeSP
            // Multi-line text requires constraintWidth; a null width throws here.
            if (!result.isSingleLine) {
                // Uses the Builder on API 23 and above. The older constructor gets the same
                // alignment, a spacing multiplier of 1, extra spacing of 0 and no font padding.
                val layout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StaticLayout.Builder.obtain(text,
                            0,
                            text.length,
                            result.textPaint,
                            constraintWidth!!)
                            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                            .build()
                } else {
                    StaticLayout(text,
                            result.textPaint,
                            constraintWidth!!,
                            Layout.Alignment.ALIGN_NORMAL,
                            1f,
                            0f,
                            false)
                }
                result.layout = layout
                applyLayoutPadding(result, context)
            } else {
                val paint = result.textPaint
                // getTextBounds returns a tight box relative to the baseline, so top is negative.
                paint.getTextBounds(text, 0, text.length, result.textBounds)

                val fontMetrics = paint.fontMetrics
                // The bottom is extended so the height equals the full font height (bottom - top).
                // Example: tight bounds from -20 to 5 (height 25) with a font height of 32 gain 7
                // and end at 12.
                val baselineToBottom = (fontMetrics.bottom - fontMetrics.top).toInt()
                result.textBounds.bottom += baselineToBottom - result.textBounds.height()
                applyPlainPadding(result, context)
            }

            // 根据外部回调确定实时偏移
            val offsetPair = boundsAdjuster(result.bounds)
            // The adjuster receives bounds as its receiver, and the x,y pair it returns shifts
            // both rects.
            result.offset(offsetPair.first, offsetPair.second)

            return result
        }
    }
}
