/*
 * Draws a vertical line at the swipe edge offset, the full height of the drawable, but only while
 * the shared debug paint is enabled.
 */
package com.weltatix.jike.widget.view.anim

import android.graphics.Canvas
import com.weltatix.jike.widget.view.swipe.SwipeDimens
import io.belvinor.android.sdk.graphics.drawVerticalLine

class ArcDrawable : BaseDrawable() {

    override fun draw(canvas: Canvas) {
        applyDebugPaint {
            canvas.drawVerticalLine(SwipeDimens.edgeSize, 0..height, this)
        }
    }
}
