/*
 * Fades and slides views with ObjectAnimator and ties visibility changes to animation start and
 * end. The fade methods keep their running animator in the view's R.id.animator tag. They end any
 * earlier one before starting and clear the tag when they finish, so a fade in issued during a
 * fade out takes over rather than fighting it. The slide methods are not stored in the tag, so a
 * fade neither ends them nor is ended by them.
 */
package com.weltatix.jike.view.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.widget.animation.AnimatorUtils
import io.belvinor.jellow.R

object ViewAnimUtils {
    @JvmStatic
    @JvmOverloads
    fun fadeIn(v: View, duration: Int = 300, alpha: Float = 1f): ObjectAnimator {
        cancelRunningAnimation(v)
        // A view that is already showing fades from its current alpha; a hidden one starts from
        // transparent and is made VISIBLE once the animation starts.
        val appearAnimator = ObjectAnimator.ofFloat(v, "alpha", if (v.isShown) v.alpha else 0f, alpha)
        appearAnimator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator) {
                v.visibility = View.VISIBLE

            }

            override fun onAnimationEnd(animation: Animator) {
                v.setTag(R.id.animator, null)
            }
        })
        appearAnimator.duration = duration.toLong()
        appearAnimator.start()
        // Stored after start so the next fade call can find and end this one.
        v.setTag(R.id.animator, appearAnimator)
        return appearAnimator
    }

    @JvmStatic
    fun fadeOut(v: View, duration: Int = 300): ObjectAnimator = fadeOutWithDuration(v, duration, false)

    @JvmStatic
    fun fadeOutAndHide(v: View, keepSpace: Boolean): ObjectAnimator = fadeOutWithDuration(v, 300, keepSpace)

    /**
     * When it ends, the view becomes INVISIBLE (keeping its layout space) if keepSpace is set,
     * otherwise GONE. Alpha is then reset to 1 so a later plain visibility change shows it fully
     * opaque.
     */
    private fun fadeOutWithDuration(view: View, duration: Int, keepSpace: Boolean): ObjectAnimator {
        cancelRunningAnimation(view)
        val disappearAnimator = ObjectAnimator.ofFloat(view, "alpha", view.alpha, 0f)
        disappearAnimator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                if (keepSpace) {
                    view.visibility = View.INVISIBLE
                } else {
                    view.visibility = View.GONE
                }
                // restore full alpha once the view is hidden
                view.alpha = 1f
                view.setTag(R.id.animator, null)
            }
        })
        disappearAnimator.duration = duration.toLong()
        disappearAnimator.start()
        view.setTag(R.id.animator, disappearAnimator)
        return disappearAnimator
    }

    private fun cancelRunningAnimation(view: View) {
        if (view.getTag(R.id.animator) != null) {
            val animator = view.getTag(R.id.animator) as Animator
            AnimatorUtils.endAnimator(animator, true)
            view.setTag(R.id.animator, null)
        }
    }

    @JvmStatic
    fun slideOut(v: View, callback: (() -> Unit)?): ObjectAnimator {
        // Moves the view down by its own height, then sets it GONE before calling callback; a view
        // with height 0, not yet laid out, does not move.
        val animator = ObjectAnimator.ofFloat(v, "translationY", 0f, v.height.toFloat())
        animator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator) {
                v.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                v.visibility = View.GONE
                callback?.invoke()
            }
        })
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 200
        animator.start()
        return animator
    }


    @JvmStatic
    fun slideIn(v: View): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(v, "translationY",
                v.height.toFloat(), 0f)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                v.visibility = View.VISIBLE
            }
        })
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 200
        animator.start()
        return animator
    }

}
