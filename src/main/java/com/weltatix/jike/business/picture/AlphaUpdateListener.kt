/*
 * Passes each animated float of a ValueAnimator to the target view's setRoundCorner, so the
 * animator's value range drives that call.
 */
package com.weltatix.jike.business.picture

import android.animation.ValueAnimator
import android.view.View
import io.belvinor.android.sdk.core.view.setRoundCorner

class AlphaUpdateListener(
    private val start: Float,
    private val end: Float,
    private val targetView: View
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // This cast only succeeds if the animator produces Float values, as the ofFloat animators
        // that create this listener do.
        val fraction = animation.animatedValue as Float
        targetView.setRoundCorner(fraction)
    }

}
