/*
 * Colors link text without an underline and paints the background last set through setBgColor.
 * Clicks run the optional block, and the highlight is the text color at lower alpha.
 */
package com.weltatix.jike.widget.view.slicetext.span

import android.graphics.Color
import android.text.TextPaint
import android.view.View
import androidx.annotation.ColorInt

open class ColorClickSpan @JvmOverloads constructor(
    @field:ColorInt
    private val color: Int,
    private val clickBlock: ((view: View) -> Unit)? = null,
    private val interactive: Boolean = true
) : BaseClickSpan() {
    private var bgColor: Int = 0
    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = false
        ds.bgColor = bgColor
    }

    override fun onSpanClick(widget: View) {
        clickBlock?.invoke(widget)
    }

    /**
     * Stores the color and invalidates the view, so the next draw calls updateDrawState with the
     * new bgColor.
     */
    override fun setBgColor(v: View, color: Int) {
        bgColor = color
        v.invalidate()
    }

    override val hasClickBlock: Boolean
        get() = clickBlock != null

    /**
     * Alpha 51 out of 255 is 20% opacity; for example, opaque red 0xFFFF0000 becomes 0x33FF0000.
     */
    override val highlightColor: Int
        get() = Color.argb(51, Color.red(color), Color.green(color), Color.blue(color))

    override val isInteractive: Boolean
        get() = interactive

}
