/*
 * Wraps a click lambda as a span: each accepted click runs the lambda. It reports no highlight
 * color (0) and ignores background changes.
 */
package com.weltatix.jike.widget.view.slicetext.span

import android.view.View

class BlockClickSpan(private val clickBlock: (View) -> Unit) : BaseClickSpan() {

    override fun onSpanClick(widget: View) {
        clickBlock(widget)
    }

    override val hasClickBlock: Boolean
        get() = true
    override val highlightColor: Int
        get() = 0

    override fun setBgColor(v: View, color: Int) {
    }
}
