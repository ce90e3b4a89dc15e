/*
 * Slides a view in from the left in forward-only steps, then hides it once full progress is
 * reached. Until the view has a width, the requested progress is stored and applied after layout,
 * with the view parked one width to the left. Each accepted slideTo cancels the running animator
 * and animates translationX toward (progress − 1) × width. Detaching the view cancels any
 * animation.
 */
package com.weltatix.jike.business.personalupdate.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.widget.animation.AnimatorUtils

class ViewSlider(private val view: View) {

    companion object

    private var animator: Animator? = null
    private var progress = 0f
    private var pendingProgress = 0f
    private var laidOut = false

    init {
        RxView.detaches(view).subscribe {
            animator?.let {
                AnimatorUtils.cancelAnimator(it, true)
                animator = null
            }
        }

        if (view.width > 0) {
            onLayoutReady()
        } else {
            RxView.globalLayouts(view)
                    .filter { view.width > 0 }
                    .take(1)
                    .subscribe {
                        onLayoutReady()
                    }
        }
    }

    private fun onLayoutReady() {
        laidOut = true
        view.translationX = -view.width.toFloat()
        // A pending value of 0 is dropped, since it could never advance progress.
        if (pendingProgress > 0) {
            slideTo(pendingProgress)
            pendingProgress = 0f
        }
    }

    fun slideTo(d: Float) {
        if (!laidOut) {
            pendingProgress = d
            return
        }

        // Example with width 300: slideTo(0.4) moves from −300 to −180. A later slideTo(0.3) is
        // ignored. slideTo(1.5) clamps to 1 and targets 0.
        val cur = d.coerceIn(0f, 1f)
        if (cur <= progress) {
            return
        }
        view.visibility = View.VISIBLE
        progress = cur
        if (null != animator) {
            animator?.let {
                AnimatorUtils.cancelAnimator(it, true)
                animator = null
            }
        }

        val translationX = view.translationX
        val targetTranslationX = (cur - 1) * view.width
        val anim = ObjectAnimator.ofFloat(view, "translationX", translationX, targetTranslationX)
        // Only a full slide resets progress to 0 and parks the view hidden again at −width when
        // the animation ends.
        if (cur.compareTo(1) >= 0) {
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    progress = 0f
                    view.translationX = -view.width.toFloat()
                    view.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            })
        }
        // One full width takes 1000 ms, so the 120 px step from −300 to −180 at width 300 lasts
        // 400 ms.
        anim.duration = Math.abs(targetTranslationX - translationX).times(1000).div(view.width).toLong()
        anim.start()
        animator = anim
    }
}
