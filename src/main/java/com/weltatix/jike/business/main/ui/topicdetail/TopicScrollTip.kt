/*
 * Shows a semi-transparent full-size overlay over container, with an arrow icon at the bottom and
 * a hint line just above it. The overlay is built and added to container on first use. resetTip
 * fades it in. hideTip fades it out and runs the caller's callback when the fade ends.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.animation.Animator
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.core.click.view.DaTextView
import com.weltatix.jike.core.click.view.NightRelativeLayout
import com.weltatix.jike.view.widget.ViewAnimUtils
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class TopicScrollTip(private val container: ViewGroup) {
    /**
     * The lazy delegate makes the first resetTip or hideTip build the overlay and add it to
     * container; later calls reuse that same view, so it is added only once.
     */
    private val tipView: View by lazy {
        NightRelativeLayout(container.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(context.color(R.color.black_ar50))
            // Bottom padding lifts the bottom-aligned arrow 38dp off the container's lower edge.
            setPadding(0, 0, 0, context.dip(38))
            addView(createArrowIcon())
            addView(createTipText())
            container.addView(this)
        }
    }

    /**
     * Built with the application context rather than the container's context.
     */
    private fun createArrowIcon() = DaImageView(ServiceHub.getApplication()).apply {
        layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }
        setImageResource(R.drawable.illustration_activity_suggest_find_friends_arrow)
        rotation = 180f
        // The id lets the hint text anchor itself above the arrow.
        id = R.id.iv_topic_scroll_tip_icon
    }

    private fun createTipText() = DaTextView(ServiceHub.getApplication()).apply {
        layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            addRule(RelativeLayout.ABOVE, R.id.iv_topic_scroll_tip_icon)
            bottomMargin = context.dip(10)
        }
        gravity = Gravity.CENTER_HORIZONTAL
        text = "按住这里后上下拉动，可以方便地展开或收起"
        setTextColor(context.color(R.color.white))
        // The size is already in pixels from dimensionPixelSize, so the PX unit keeps it from
        // being scaled a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimensionPixelSize(R.dimen.text_14).toFloat())
    }

    fun resetTip() {
        ViewAnimUtils.fadeIn(tipView)
    }

    fun hideTip(endCallback: () -> Unit) {
        ViewAnimUtils.fadeOut(tipView).addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            // Animator also calls onAnimationEnd after a cancel, so the callback runs whether the
            // fade finishes or is cancelled.
            override fun onAnimationEnd(animator: Animator) {
                endCallback()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }

        })
    }
}
