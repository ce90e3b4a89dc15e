/*
 * Animates a TilePictureView between the rect given by startRect and a full-size layout. A
 * ChangeBounds transition moves the view, while background, round-corner and scale animators run
 * alongside it. The running flag allows only one animation per instance at a time, and the
 * transition's end listener clears it. animateIn and animateOut use the same steps in opposite
 * order: one runs prepareViews before the transition begins, the other after, which decides
 * whether startRect is the start or the end state.
 */
package com.weltatix.jike.business.picture.animation

import android.animation.Animator
import android.graphics.Rect
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.weltatix.jike.business.picture.PictureAnimationHelper
import com.weltatix.jike.business.picture.tile.TilePictureView
import com.weltatix.jike.business.picture.tile.state.addTransitionListener
import com.weltatix.jike.core.util.DisplayUtil
import io.belvinor.android.sdk.core.view.setRoundCorner
import io.belvinor.android.sdk.core.view.updateAllMargin
import io.belvinor.android.sdk.core.view.updateMargin
import io.belvinor.android.sdk.core.view.updateSize
import io.belvinor.jellow.R

class LongPictureCropper(
    private val startRect: Rect,
    private val targetView: TilePictureView,
    private val fromAlpha: Float
) {

    private var exiting = false
    private var running = false

    /**
     * Transition length in milliseconds: 250 once animateOut has been called, 200 otherwise. It is
     * read when buildTransition runs.
     */
    private val duration: Long
        get() = if (exiting) 250 else 200

    /**
     * Called from the transition's end listener, so that a new animateIn or animateOut can start.
     */
    fun setRunning(running: Boolean) {
        this.running = running
    }

    fun animateIn(bgUpdateBlock: (Float) -> Unit, onEnd: (() -> Unit)?) {
        // Calls made while this instance's transition is running are dropped, not queued.
        if (running) {
            return
        }
        // The view is placed at startRect right away, so the posted transition begins from that
        // layout.
        prepareViews()
        running = true
        // The work is posted to the view's queue, so it runs after this call returns. The parent
        // must be a ViewGroup for the cast to succeed.
        targetView.post {
            val parentView = targetView.parent as ViewGroup
            // The round corner goes from fromAlpha down to 0. The scale moves from the startRect
            // scale to the scale computed for screen width.
            val animation = listOf(
                PictureAnimationHelper.createBackgroundFade(bgUpdateBlock),
                PictureAnimationHelper.createAlphaAnimation(targetView, fromAlpha, 0f),
                PictureAnimationHelper.createScaleAnimation(
                    targetView,
                    targetView.computeScale(startRect.width(), startRect.height()),
                    targetView.computeScale(DisplayUtil.screenWidth, 1)
                )
            )
            // beginDelayedTransition must come before the layout changes below. It captures the
            // current bounds, and the changes made next become the end values that ChangeBounds
            // animates to.
            TransitionManager.beginDelayedTransition(parentView, buildTransition({
                onEnd?.invoke()
            }, animation))

            // Zero margins and size -1,-1 make up the expanded end layout.
            targetView.updateAllMargin(0)
            targetView.updateSize(-1, -1)
        }
    }

    fun animateOut(
        bgUpdateBlock: (Float) -> Unit,
        onStart: (() -> Unit)?,
        onEnd: (() -> Unit)?
    ) {
        if (running) {
            return
        }
        // exiting is set first, so the duration is 250 and prepareViews skips the round corner.
        exiting = true
        onStart?.invoke()
        running = true
        targetView.post {
            val parentView = targetView.parent as ViewGroup
            // This is the reverse of animateIn: the corner grows from 0 to fromAlpha, and the
            // scale returns from its current value to the startRect scale.
            val animation = listOf(
                PictureAnimationHelper.createBackgroundFade(bgUpdateBlock),
                PictureAnimationHelper.createAlphaAnimation(targetView, 0f, fromAlpha),
                PictureAnimationHelper.createScaleAnimation(
                    targetView,
                    targetView.getScale(),
                    targetView.computeScale(startRect.width(), startRect.height())
                )
            )
            TransitionManager.beginDelayedTransition(parentView, buildTransition({
                onEnd?.invoke()
            }, animation))

            // Here prepareViews runs after the transition begins, so the startRect layout becomes
            // the end state.
            prepareViews()
        }
    }

    private fun prepareViews() {
        targetView.updateSize(startRect.width(), startRect.height())
        targetView.setScale(
            targetView.computeScale(
                startRect.width(),
                startRect.height()
            )
        )
        targetView.updateMargin(startRect.left, startRect.top, startRect.right, startRect.bottom)
        // The corner is only pre-set when entering. On exit, the corner animator raises it from 0
        // to fromAlpha.
        if (fromAlpha > 0 && !exiting) {
            targetView.setRoundCorner(fromAlpha)
        }
        targetView.setAnimated(true)
    }

    /**
     * The end listener clears the animating tag, the animated flag and running before calling the
     * caller's onEnd, so onEnd can start another animation.
     */
    private fun buildTransition(onEnd: () -> Unit, animation: List<Animator>):
        Transition = AnimatorSetTransition(animation)
        .setDuration(duration)
        .addTransitionListener(
            onEnd = {
                targetView.setTag(R.id.on_picture_animating, null)
                targetView.setAnimated(false)
                setRunning(false)
                onEnd()
            },
            onStart = {
                targetView.setTag(R.id.on_picture_animating, Unit)
            }
        )

}
