/*
 * Rotates, translates and resizes a view so it shows in portrait or in either landscape direction.
 * The caller sets state to the target first and then passes the previous state to one of three
 * methods: animateFromState for an animation, interpolateFromState for a caller-driven fraction,
 * or applyFromState for a jump. Each method changes only the properties that differ between the
 * two states. All three wait through runWhenLaidOut until the view has a nonzero size, and only
 * the latest waiting action is kept. shortSide and longSide decide both the sizes and the
 * translation offsets.
 */
package com.weltatix.jike.video.gesture

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.Orientation
import com.weltatix.jike.video.model.VideoListParam.ScreenMode

/**
 * Handles orientation change animations and transitions
 * Manages smooth rotation animations and view transformations
 */
class OrientationAnimHelper(private val view: View) {
    /**
     * Gives each state its rotation, its per-axis offset mode and a landscape flag; the two
     * landscape states differ only in the direction of rotation.
     */
    enum class ScreenState(
        val rotationDegrees: Float,
        val xOffset: OffsetMode,
        val yOffset: OffsetMode,
        val isLandscape: Boolean
    ) {
        PORTRAIT(0f, OffsetMode.ZERO, OffsetMode.ZERO, false),
        /**
         * In landscape the view is longSide wide and shortSide tall. It shifts by
         * (-halfDifference, +halfDifference), so for a view laid out from the parent's top-left
         * its center lands on the center of a shortSide-wide, longSide-tall area, and rotating
         * about that center makes it cover that area. For example, sides of 1080 and 2340 give a
         * shift of 630.
         */
        LANDSCAPE_LEFT(90f, OffsetMode.NEGATIVE_OFFSET, OffsetMode.OFFSET, true),
        LANDSCAPE_RIGHT(-90f, OffsetMode.NEGATIVE_OFFSET, OffsetMode.OFFSET, true);
    }
    
    enum class OffsetMode(private val value: Int) {
        ZERO(0), OFFSET(1), NEGATIVE_OFFSET(2);
        
        /**
         * Maps the stored code to a signed offset: 0 gives zero, 1 gives the offset, and 2 gives
         * its negation.
         */
        fun applyTo(offset: Float): Float {
            return when (value) {
                0 -> 0f
                1 -> offset
                2 -> -offset
                else -> 0f
            }
        }
    }
    
    companion object {
        /**
         * Any orientation other than the two landscape ones maps to PORTRAIT.
         */
        internal fun fromOrientation(orientation: Orientation): ScreenState {
            return when (orientation) {
                Orientation.LANDSCAPE_LEFT -> ScreenState.LANDSCAPE_LEFT
                Orientation.LANDSCAPE_RIGHT -> ScreenState.LANDSCAPE_RIGHT
                else -> ScreenState.PORTRAIT
            }
        }
        
        /**
         * Accepts only the two landscape start modes; NORMAL and every other mode throw.
         */
        fun fromScreenMode(startMode: ScreenMode): ScreenState {
            return when (startMode) {
                ScreenMode.LANDSCAPE_LEFT -> ScreenState.LANDSCAPE_LEFT
                ScreenMode.LANDSCAPE_RIGHT -> ScreenState.LANDSCAPE_RIGHT
                else -> throw IllegalArgumentException("Start mode $startMode can't be handled!")
            }
        }
    }
    
    /**
     * These are public and mutable; a change takes effect on the next size or offset computation.
     */
    var shortSide: Int = DisplayUtil.screenWidth
    var longSide: Int = DisplayUtil.realScreenHeight
    var state: ScreenState = ScreenState.PORTRAIT
    /**
     * Holds at most one deferred action, so a second call made before layout replaces the first.
     */
    private var pendingAction: (() -> Unit)? = null
    
    init {
        // Re-centers the pivot after every layout so rotation happens about the middle of the
        // view, then runs and clears any deferred action once.
        view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            view.pivotX = view.width / 2f
            view.pivotY = view.height / 2f
            pendingAction?.invoke()
            pendingAction = null
        }
    }
    
    internal val orientation: Orientation
        get() = when (state) {
            ScreenState.PORTRAIT -> Orientation.PORTRAIT
            ScreenState.LANDSCAPE_LEFT -> Orientation.LANDSCAPE_LEFT
            ScreenState.LANDSCAPE_RIGHT -> Orientation.LANDSCAPE_RIGHT
        }
    
    val isLandscape: Boolean
        get() = state == ScreenState.LANDSCAPE_LEFT || state == ScreenState.LANDSCAPE_RIGHT
    
    /**
     * Builds animators only for the properties that change and plays them together under the
     * caller's listener.
     */
    fun animateFromState(previousState: ScreenState, listener: Animator.AnimatorListener) {
        runWhenLaidOut {
            val animators = ArrayList<Animator>()
            
            if (rotationChanged(previousState)) {
                animators.add(
                    ObjectAnimator.ofFloat(
                        view,
                        "rotation",
                        previousState.rotationDegrees,
                        state.rotationDegrees
                    )
                )
            }
            
            if (xChanged(previousState)) {
                animators.add(
                    ObjectAnimator.ofFloat(
                        view,
                        "translationX",
                        previousState.xOffset.applyTo(halfDifference),
                        state.xOffset.applyTo(halfDifference)
                    )
                )
            }
            
            if (yChanged(previousState)) {
                animators.add(
                    ObjectAnimator.ofFloat(
                        view,
                        "translationY",
                        previousState.yOffset.applyTo(halfDifference),
                        state.yOffset.applyTo(halfDifference)
                    )
                )
            }
            
            if (flagChanged(previousState)) {
                // Drives the size from animatedFraction so the resize stays in step with the
                // rotation and translation animators.
                val animator = ValueAnimator.ofFloat(1f)
                animator.addUpdateListener { animation ->
                    applySize(view, state.isLandscape, animation.animatedFraction)
                }
                animators.add(animator)
            }
            
            AnimatorSet().apply {
                playTogether(animators)
                addListener(listener)
                start()
            }
        }
    }
    
    /**
     * A fraction of 0 shows the previous state and 1 shows the current state. Going from
     * LANDSCAPE_LEFT to PORTRAIT at 0.5 with sides of 1080 and 2340 gives rotation 45,
     * translationX -315 and translationY 315, with width and height both 1710.
     */
    fun interpolateFromState(previousState: ScreenState, fraction: Float) {
        runWhenLaidOut {
            if (flagChanged(previousState)) {
                applySize(view, state.isLandscape, fraction)
            }
            
            if (rotationChanged(previousState)) {
                view.rotation = previousState.rotationDegrees + 
                    (state.rotationDegrees - previousState.rotationDegrees) * fraction
            }
            
            if (xChanged(previousState)) {
                view.translationX = previousState.xOffset.applyTo(halfDifference) +
                    (state.xOffset.applyTo(halfDifference) - previousState.xOffset.applyTo(halfDifference)) * fraction
            }
            
            if (yChanged(previousState)) {
                view.translationY = previousState.yOffset.applyTo(halfDifference) +
                    (state.yOffset.applyTo(halfDifference) - previousState.yOffset.applyTo(halfDifference)) * fraction
            }
        }
    }
    
    /**
     * Sets the final values of the current state directly, without passing through any in-between
     * values.
     */
    fun applyFromState(previousState: ScreenState) {
        runWhenLaidOut {
            if (flagChanged(previousState)) {
                applySize(view, state.isLandscape, 1f)
            }
            
            if (rotationChanged(previousState)) {
                view.rotation = state.rotationDegrees
            }
            
            if (xChanged(previousState)) {
                view.translationX = state.xOffset.applyTo(halfDifference)
            }
            
            if (yChanged(previousState)) {
                view.translationY = state.yOffset.applyTo(halfDifference)
            }
        }
    }
    
    /**
     * A zero width or height means layout has not happened yet, so the action is kept for the
     * layout listener.
     */
    private fun runWhenLaidOut(action: () -> Unit) {
        if (view.width > 0 && view.height > 0) {
            action()
        } else {
            pendingAction = action
        }
    }
    
    /**
     * Half of the gap between the long and short sides; it is the distance the view center has to
     * move in landscape.
     */
    private val halfDifference: Float
        get() = (longSide - shortSide) / 2f
    
    /**
     * These four checks each compare one property between the previous and current states, so
     * properties that are the same are left untouched.
     */
    private fun rotationChanged(previousState: ScreenState): Boolean {
        return state.rotationDegrees != previousState.rotationDegrees
    }
    
    private fun xChanged(previousState: ScreenState): Boolean {
        return state.xOffset != previousState.xOffset
    }
    
    private fun yChanged(previousState: ScreenState): Boolean {
        return state.yOffset != previousState.yOffset
    }
    
    private fun flagChanged(previousState: ScreenState): Boolean {
        return state.isLandscape != previousState.isLandscape
    }
    
    /**
     * Uses the target's landscape flag, so a fraction of 0 gives the other orientation's size and
     * 1 gives the target size. The values are cut to whole pixels, and the existing layout params
     * are changed in place before a new layout is requested.
     */
    private fun applySize(view: View, isLandscape: Boolean, fraction: Float) {
        view.layoutParams.width = if (isLandscape) {
            shortSide + ((longSide - shortSide) * fraction).toInt()
        } else {
            longSide + ((shortSide - longSide) * fraction).toInt()
        }
        view.layoutParams.height = if (isLandscape) {
            longSide + ((shortSide - longSide) * fraction).toInt()
        } else {
            shortSide + ((longSide - shortSide) * fraction).toInt()
        }
        view.requestLayout()
    }
}
