/*
 * Image view that draws a three-color gradient over its image, ending in the transparent color at
 * the bottom, sized to the view height through onSizeChanged.
 */
package com.weltatix.jike.business.personal.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import com.weltatix.jike.core.click.view.DaImageView

import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class StoryCardImageView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    DaImageView(context, attrs, defStyleAttr) {

    private val shadowHelper = GradientShadowHelper(
        intArrayOf(
            context.color(R.color.black_ar40),
            context.color(R.color.black_ar20),
            context.color(R.color.transparent)
        )
    )

    init {
        // Passes false to the base class's image-shadow flag, because the shadow here comes from
        // shadowHelper in onDraw.
        setNeedImageShadow(false)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        shadowHelper.setGradientHeight(h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        shadowHelper.drawShadow(canvas)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
}
