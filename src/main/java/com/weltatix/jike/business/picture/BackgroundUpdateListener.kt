/*
 * Passes each animated float of a ValueAnimator to a block supplied by the caller, which decides
 * what the background does with it.
 */
package com.weltatix.jike.business.picture

import android.animation.ValueAnimator

class BackgroundUpdateListener(private val bgUpdateBlock: (Float) -> Unit) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedValue as Float
        bgUpdateBlock(fraction)
    }

}
