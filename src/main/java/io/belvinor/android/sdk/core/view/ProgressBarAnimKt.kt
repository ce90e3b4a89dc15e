/*
 * Animates a ProgressBar's primary or secondary progress from its current value to a target over a
 * duration in milliseconds, using ObjectAnimator on the named property.
 */
package io.belvinor.android.sdk.core.view

import android.animation.ObjectAnimator
import android.widget.ProgressBar

fun ProgressBar.animateProgress(value: Int, duration: Int) {
    val anim = ObjectAnimator.ofInt(this, "progress", progress, value)
    anim.duration = duration.toLong()
    // Starting another animator on the same bar and property cancels this one, so rapid calls
    // don't fight over the value.
    anim.setAutoCancel(true)
    anim.start()
}

fun ProgressBar.animateSecondaryProgress(value: Int, duration: Int) {
    val anim = ObjectAnimator.ofInt(this, "secondaryProgress", secondaryProgress, value)
    anim.duration = duration.toLong()
    anim.setAutoCancel(true)
    anim.start()
}
