/*
 * Draws a colour band over the lower half of the text's bounds, behind the text. The band is
 * resized in onSizeChanged and painted in onDraw before the text.
 */
package com.weltatix.jike.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import com.weltatix.jike.core.click.view.DaTextView
import io.belvinor.jellow.R
import io.belvinor.android.sdk.attr.color

/**
 * 在下半部分绘制背景色的文本
 */
class BottomDecoratedTextView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : DaTextView(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.color(R.color.jike_yellow)
    }

    private val rect = Rect()

    // Example: at height 40 the band runs from y 20 to 40, across the full width.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 下半部分的矩形
        rect.set(0, h / 2, w, h)
    }

    override fun onDraw(canvas: Canvas) {
        // 先绘制背景
        canvas.drawRect(rect, paint)
        // 再绘制文字
        super.onDraw(canvas)
    }
}
