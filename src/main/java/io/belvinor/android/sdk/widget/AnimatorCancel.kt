/*
 * Cancels a started animator, optionally first detaching its listeners, including update listeners
 * on value animators.
 */
package io.belvinor.android.sdk.widget

import android.animation.Animator
import android.animation.ValueAnimator

fun Animator.cancel(removeListeners: Boolean) {
    if (removeListeners) {
        removeAllListeners()
        (this as? ValueAnimator)?.removeAllUpdateListeners()
    }
    if (isStarted) {
        cancel()
    }
}
