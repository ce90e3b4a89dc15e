/*
 * Applies each animated float from a ValueAnimator as the scale of a TilePictureView, so the
 * animator's range is the scale range.
 */
package com.weltatix.jike.business.picture

import android.animation.ValueAnimator
import com.weltatix.jike.business.picture.tile.TilePictureView

class PortRectCalculator(private val targetView: TilePictureView) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedValue as Float
        // scale change
        targetView.setScale(fraction)
    }
}
