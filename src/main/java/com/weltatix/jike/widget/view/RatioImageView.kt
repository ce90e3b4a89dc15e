/*
 * Sets the view's height from its measured width times a ratio from XML or setRatio. The height
 * spec is replaced before the normal ImageView measuring.
 */
package com.weltatix.jike.widget.view

import android.content.Context
import android.util.AttributeSet
import com.weltatix.jike.core.click.view.DaImageView
import io.belvinor.jellow.R
import io.belvinor.android.sdk.attr.useAttrs

/**
 * 设置宽高比
 *
 * 宽度固定，高度可变
 */
open class RatioImageView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : DaImageView(context, attrs, defStyleAttr) {

    // -1 and any other non-positive value turn the ratio off, so the parent's height spec is used
    // as given.
    private var ratio = -1f

    init {
        this.useAttrs(attrs, R.styleable.RatioImageView) {
            ratio = getFloat(R.styleable.RatioImageView_riv_ratio, -1f)
        }
    }

    fun setRatio(ratio: Float) {
        if (this.ratio != ratio) {
            this.ratio = ratio
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val finalHeightSpec = if (ratio > 0) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Example: width 300 with ratio 0.5 gives an exact height of 150; the fraction is cut
            // off by toInt.
            val height = (width * ratio).toInt()
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        } else
            heightMeasureSpec

        super.onMeasure(widthMeasureSpec, finalHeightSpec)
    }
}
