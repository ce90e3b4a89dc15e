/*
 * Attaches one AnimatorListener whose four callbacks forward to the given lambdas, each a no-op by
 * default. The listener is returned so the caller can later pass it to removeListener.
 */
package androidx.core.animation

import android.animation.Animator

// core-ktx's Animator.addListener (androidx.core.animation), as the tree's own androidx/core/view
// helpers stand in for core-ktx (not a dependency).

/**
 * Adds a listener that runs the given actions on the animation's end, start, cancel and repeat.
 */
inline fun Animator.addListener(
    crossinline onEnd: (animator: Animator) -> Unit = {},
    crossinline onStart: (animator: Animator) -> Unit = {},
    crossinline onCancel: (animator: Animator) -> Unit = {},
    crossinline onRepeat: (animator: Animator) -> Unit = {}
): Animator.AnimatorListener {
    // The object is built inside the inline function, so the crossinline lambdas are captured into
    // it and cannot return from the caller.
    val listener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animator: Animator) = onRepeat(animator)
        override fun onAnimationEnd(animator: Animator) = onEnd(animator)
        override fun onAnimationCancel(animator: Animator) = onCancel(animator)
        override fun onAnimationStart(animator: Animator) = onStart(animator)
    }
    addListener(listener)
    return listener
}
