/*
 * Extends ChangeBounds so that extra animators run alongside its bounds animation, with the same
 * timing, as one AnimatorSet.
 */
package com.weltatix.jike.business.picture.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.ViewGroup
import androidx.transition.ChangeBounds
import androidx.transition.TransitionValues

class AnimatorSetTransition(private val animators: List<Animator>) : ChangeBounds() {

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // If ChangeBounds finds no bounds change it returns null, and then none of the extra
        // animators run.
        val animator = super.createAnimator(sceneRoot, startValues, endValues) ?: return null
        val set = AnimatorSet()
        set.play(animator)
        animators.forEach { anim ->
            anim.duration = duration
            set.playTogether(animator, anim)
        }
        return set
    }
}
