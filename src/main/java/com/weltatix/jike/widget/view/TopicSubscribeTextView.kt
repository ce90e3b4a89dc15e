/*
 * Renders a join button whose background changes between a yellow rounded fill and a gray outline.
 * setJoined picks the decoration, optionally through a fade animator, and updates the text and its
 * color at once. The running animator is kept in a field so the next setJoined call or detaching
 * from the window can cancel it.
 */
package com.weltatix.jike.widget.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import com.weltatix.jike.core.click.view.DaTextView
import io.belvinor.jellow.R
import com.weltatix.jike.widget.animation.ViewAnimators
import com.weltatix.jike.widget.animation.AnimatorUtils
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import io.belvinor.android.sdk.attr.color

class TopicSubscribeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DaTextView(context, attrs, defStyleAttr) {

    private var radiusDp: Float = 17f

    /**
     * Only stores the value; it affects decorations built by later setJoined calls.
     */
    fun setRadiusDp(radiusDp: Float) {
        this.radiusDp = radiusDp
    }

    init {
        attachTouchFeedback(ScaleTouchFeedback())
        setTextColor(context.color(R.color.white))
        gravity = Gravity.CENTER
    }

    private var animator: ValueAnimator? = null

    fun setJoined(joined: Boolean, animate: Boolean) {
        // Stops an earlier fade so it does not keep decorating the view after the state changes.
        animator?.let {
            AnimatorUtils.cancelAnimator(it, true)
            animator = null
        }

        if (animate) {
            val animator = ViewAnimators.fadeAnimator(context, !joined, R.color.jike_yellow) {
                it.setRadius(radiusDp).bind(this)
            }
            this.animator = animator
            // Joining ends on the outline: once the animator reports its end, the listener swaps
            // the faded fill for the gray stroke.
            if (joined) {
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onFillFinished()
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {

                    }
                })
            }
            animator.start()
        } else {
            if (joined) {
                onFillFinished()
            } else {
                ViewDecorator.newCornerFill(R.color.jike_yellow).setRadius(radiusDp).bind(this)
            }
        }

        // The text and its color change immediately, even while the fade is still running.
        setTextColor(context.color(if (joined) R.color.jike_text_light_gray else R.color.text_dark_gray))
        text = if (joined) "已加入" else "加入"
    }

    private fun onFillFinished() {
        ViewDecorator.newStroke(R.color.jike_divider_gray).setCornerRadius(radiusDp).bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the fade after detach; the field keeps its reference until the next setJoined call
        // clears or replaces it.
        animator?.let {
            AnimatorUtils.cancelAnimator(it, false)
        }
    }
}
