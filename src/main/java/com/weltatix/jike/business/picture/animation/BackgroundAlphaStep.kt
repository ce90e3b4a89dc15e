/*
 * Fades a view's background linearly toward a target alpha, always using black as the colour. The
 * starting alpha is read once, when the first fraction arrives.
 */
package com.weltatix.jike.business.picture.animation

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

class BackgroundAlphaStep(private val targetView: View, private val targetAlpha: Int) :
    FractionAction() {

    private var originalAlpha = 0

    override fun onStart() {
        // Backgrounds that are not a ColorDrawable leave originalAlpha at 0, so the fade then
        // starts from transparent.
        if (targetView.background is ColorDrawable) {
            originalAlpha = Color.alpha((targetView.background as ColorDrawable).color)
        }
    }

    override fun onProgress(fraction: Float) {
        // Example: going from 255 to 0 at fraction 0.5 gives 255 + (-127) = 128.
        val alpha = originalAlpha + ((targetAlpha - originalAlpha) * fraction).toInt()
        targetView.setBackgroundColor(Color.argb(alpha, 0, 0, 0))
    }

}
