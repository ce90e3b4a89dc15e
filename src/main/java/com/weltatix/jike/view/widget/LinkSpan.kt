/*
 * A clickable text span that opens its url through Navigator when tapped and paints its text with
 * a fixed color, an optional underline and a background color that can change at runtime.
 */
package com.weltatix.jike.view.widget

import android.text.TextPaint
import android.view.View
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.view.slicetext.span.BaseClickSpan
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

open class LinkSpan(private val url: String, private val textColor: Int, private val underlined: Boolean) : BaseClickSpan() {

    private var bgColor: Int = 0

    override fun onSpanClick(widget: View) {
        Navigator.openUrlAsync(widget.context, url)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = textColor
        ds.isUnderlineText = underlined
        ds.bgColor = bgColor
    }

    /**
     * Stores the background for the next updateDrawState and invalidates the view so the text is
     * redrawn with it.
     */
    override fun setBgColor(v: View, color: Int) {
        bgColor = color
        v.invalidate()
    }

    override val highlightColor: Int
        get() = ServiceHub.application.color(R.color.black_ar08)

    override val hasClickBlock: Boolean
        get() = true
}
