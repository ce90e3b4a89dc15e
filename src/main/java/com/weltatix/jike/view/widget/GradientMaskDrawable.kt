/*
 * Paints a gradient between the transparent and black_ar60 colors by handing the canvas to
 * GradientShadowHelper. Each bounds change resizes the helper's gradient height to the new bounds
 * height, so the gradient always spans the drawable.
 */
package com.weltatix.jike.view.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.weltatix.jike.business.personal.widget.GradientShadowHelper
import com.weltatix.jike.core.ServiceHub
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class GradientMaskDrawable : Drawable() {

    private val gradientPainter = GradientShadowHelper(intArrayOf(
            ServiceHub.app().color(R.color.transparent),
            ServiceHub.app().color(R.color.black_ar60)))

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        gradientPainter.setGradientHeight(bounds.height())
    }

    override fun draw(canvas: Canvas) {
        gradientPainter.drawShadow(canvas)
    }

    /**
     * Alpha and color filter calls have no effect, and the drawable always reports itself
     * translucent.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
