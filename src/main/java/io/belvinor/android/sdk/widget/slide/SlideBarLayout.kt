/*
 * A plain FrameLayout whose only addition is calling configSlideChildTypeBar in init, so every
 * instance, from code or inflated XML, carries the bar type from construction.
 */
package io.belvinor.android.sdk.widget.slide

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The bar between a [SlideLayout]'s header and its slider; it marks itself as the BAR child, so
 * nested scrolls it starts move the slider.
 */
class SlideBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        configSlideChildTypeBar()
    }
}
