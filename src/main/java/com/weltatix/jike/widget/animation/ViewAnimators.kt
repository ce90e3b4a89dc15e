/*
 * Builds 150 ms animators that feed a fill color to a caller-supplied block on every frame,
 * wrapped in ViewDecorator corner builders. The block is the only link to the view. Each frame
 * passes an interpolated color int to newCornerFillRes, and where an end listener exists, the
 * final state is passed as a color resource id through newCornerFill.
 */
package com.weltatix.jike.widget.animation

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import androidx.annotation.ColorRes
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.graphics.withAlpha

object ViewAnimators {

    /**
     * 颜色渐变 animator
     */
    fun colorAnimator(context: Context, @ColorRes fromRes: Int, @ColorRes toRes: Int, drawViewBlock: (ViewDecorator.CornerBuilder) -> Unit): ValueAnimator =
            ValueAnimator.ofObject(ArgbEvaluator(), context.color(fromRes), context.color(toRes)).apply {
                // ArgbEvaluator yields a packed color int per frame, so animatedValue is cast to
                // Int.
                addUpdateListener { animation ->
                    drawViewBlock(ViewDecorator.newCornerFillRes(animation.animatedValue as Int))
                }
                // onAnimationEnd also runs after a cancel, so the block always ends on toRes.
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        drawViewBlock(ViewDecorator.newCornerFill(toRes))
                    }
                })
                duration = 150
            }

    /**
     * alpha渐变 animator
     */
    fun fadeAnimator(context: Context, fadeIn: Boolean, @ColorRes colorRes: Int, drawViewBlock: (ViewDecorator.CornerBuilder) -> Unit): ValueAnimator =
            ValueAnimator.ofInt(if (fadeIn) 0 else 255, if (fadeIn) 255 else 0).apply {
                // Alpha runs from 0 to 255 for a fade-in and from 255 to 0 for a fade-out, and it
                // is applied to the resolved color on each frame.
                addUpdateListener {
                    val alpha = it.animatedValue as Int
                    drawViewBlock(ViewDecorator.newCornerFillRes(with(context.color(colorRes)) { withAlpha(alpha) }))
                }

                // Only a fade-in gets an end callback. A fade-out leaves the block on its last
                // frame's color, which is alpha 0 when it runs to completion.
                if (fadeIn) {
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            drawViewBlock(ViewDecorator.newCornerFill(colorRes))
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                    })
                }
                duration = 150
            }
}
