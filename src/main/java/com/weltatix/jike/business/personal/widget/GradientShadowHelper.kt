/*
 * Paints a vertical linear gradient over the whole canvas as a shadow; the owning view sets the
 * gradient height when its size changes, then calls drawShadow after drawing its own content.
 */
package com.weltatix.jike.business.personal.widget

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader

import com.weltatix.jike.core.ServiceHub

import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class GradientShadowHelper(
    private val colors: IntArray = intArrayOf(
        ServiceHub.application.color(R.color.black_ar15),
        ServiceHub.application.color(R.color.black_ar40),
        ServiceHub.application.color(R.color.black_ar60)
    )
) {

    private val paint = Paint()

    fun setGradientHeight(height: Int) {
        // The gradient runs from y=0 to y=height with the colors spread evenly; CLAMP repeats the
        // last color below height, and drawShadow uses whatever shader was set last.
        paint.shader = LinearGradient(0F, 0F, 0F, height.toFloat(), colors, null, Shader.TileMode.CLAMP)
    }

    fun drawShadow(canvas: Canvas) {
        canvas.save()
        canvas.drawRect(0F, 0F, canvas.width.toFloat(), canvas.height.toFloat(), paint)
        canvas.restore()
    }
}
