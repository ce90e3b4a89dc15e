/*
 * Caps the scroll view's height at a maximum from XML or setMaxHeight by rewriting the height spec
 * before the normal ScrollView measuring.
 */
package com.weltatix.jike.widget.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import io.belvinor.jellow.R
import io.belvinor.android.sdk.attr.useAttrs
import kotlin.math.min

class MaxHeightScrollView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    // In pixels; 0 or less means no cap, and the parent's spec passes through unchanged.
    private var maxHeight = 0

    init {
        useAttrs(attrs, R.styleable.MaxHeightScrollView) {
            maxHeight = getDimensionPixelSize(R.styleable.MaxHeightScrollView_scroll_max_height, 0)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: with maxHeight 400, a parent AT_MOST 600 becomes AT_MOST 400, a parent EXACTLY
        // 300 becomes AT_MOST 300, and UNSPECIFIED becomes AT_MOST 400.
        val spec = if (maxHeight > 0)
            MeasureSpec.makeMeasureSpec(if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) maxHeight else min(maxHeight, MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.AT_MOST)
        else
            heightMeasureSpec

        super.onMeasure(widthMeasureSpec, spec)
    }

    fun setMaxHeight(maxHeight: Int) {
        // The new value is applied on the next message-loop turn, so it is not in effect yet when
        // this returns.
        post {
            this.maxHeight = maxHeight
            requestLayout()
        }
    }
}
