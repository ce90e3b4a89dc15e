/*
 * Measures its children against a height reduced by a minimum vertical margin, read from XML
 * (default 0) or set in code, while keeping the parent's measure mode.
 */
package io.belvinor.android.sdk.widget.slide

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.jellow.R

class MinVerticalMarginFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var minVerticalMargin = 0

    init {
        useAttrs(
            attrs,
            R.styleable.WidgetMinVerticalMarginFrameLayout
        ) {
            minVerticalMargin = getDimensionPixelSize(
                R.styleable.WidgetMinVerticalMarginFrameLayout_widget_min_vertical_margin,
                0
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With AT_MOST 1000 and margin 120, the content is measured against AT_MOST 880; a margin
        // of 0 passes the spec through unchanged.
        if (minVerticalMargin > 0) {
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(heightMeasureSpec) - minVerticalMargin,
                    MeasureSpec.getMode(heightMeasureSpec)
                )
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Requests layout so the new margin applies at the next measure.
     */
    fun setMinVerticalMargin(minVerticalMargin: Int) {
        this.minVerticalMargin = minVerticalMargin
        requestLayout()
    }
}
