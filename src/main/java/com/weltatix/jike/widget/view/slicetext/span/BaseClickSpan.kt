/*
 * Base for clickable spans: onClick drops a click while the span is disabled or when ClickGuard
 * judges it a double click, and passes every other click to the subclass's onSpanClick.
 */
package com.weltatix.jike.widget.view.slicetext.span

import android.text.style.ClickableSpan
import android.view.View
import com.weltatix.jike.core.click.ClickGuard

abstract class BaseClickSpan : ClickableSpan(), SpanHost {
    abstract val highlightColor: Int
    abstract fun setBgColor(v: View, color: Int)
    abstract val hasClickBlock: Boolean
    abstract fun onSpanClick(widget: View)

    private var disabled: Boolean = false
        get() = field

    override fun onClick(widget: View) {
        if (disabled || ClickGuard.isDoubleClick(this)) {
            return
        }
        onSpanClick(widget)
    }
}
