/*
 * An image view whose position comes from two rebound springs, one per axis, with their values
 * applied as its left and top. The follower listeners let another view's springs set this view's
 * end values, forming a trailing chain. release starts the springs at the current position, aims
 * them at a target, and reports the view's bounds to a listener on each X update until the X
 * spring rests.
 */
package com.weltatix.jike.view.widget.snake

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringSystem
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.widget.view.badge.BadgeImageView
import io.belvinor.jellow.R

class SnakeImageView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        BadgeImageView(context, attrs, defStyleAttr) {
    private var released: Boolean = false
    private var onReleaseRectChangeListener: ((Rect) -> Unit)? = null
    /**
     * Each spring comes from its own SpringSystem. Its values are parent-relative pixel positions
     * of the view's left or top edge.
     */
    val springX = SpringSystem.create().createSpring()
    val springY = SpringSystem.create().createSpring()
    private val releaseRect = Rect()

    /**
     * Attach this to another view's spring. Each update of that spring makes its current value
     * this view's X target, so this view trails it.
     */
    val followerListenerX: SimpleSpringListener = object : SimpleSpringListener() {
        override fun onSpringUpdate(spring: Spring) {
            springX.setEndValue(spring.currentValue)
        }
    }
    val followerListenerY: SimpleSpringListener = object : SimpleSpringListener() {
        override fun onSpringUpdate(spring: Spring) {
            springY.setEndValue(spring.currentValue)
        }
    }

    init {
        val padding = ResUtil.getDimensionPixelSize(R.dimen.jike_list_common_padding)
        setPadding(padding, paddingTop, padding, paddingBottom)

        springX.addListener(object : SimpleSpringListener() {
            override fun onSpringUpdate(spring: Spring) {
                setScreenX(spring.currentValue.toInt())
                // Bounds are reported only during a release. Only the X spring's rest clears the
                // flag, so the Y spring may still be moving when reporting stops.
                if (released) {
                    releaseRect.set(left, top, right, bottom)
                    onReleaseRectChangeListener?.invoke(releaseRect)
                }
            }

            override fun onSpringAtRest(spring: Spring) {
                super.onSpringAtRest(spring)
                released = false
            }
        })
        springY.addListener(object : SimpleSpringListener() {
            override fun onSpringUpdate(spring: Spring) {
                setScreenY(spring.currentValue.toInt())
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        springX.destroy()
        springY.destroy()
    }

    /**
     * offsetLeftAndRight takes a delta, so subtracting the current left lands the edge on x. For
     * example, left 40 and x 100 shift the view by 60.
     */
    private fun setScreenX(x: Int) = offsetLeftAndRight(x - left)

    private fun setScreenY(y: Int) = offsetTopAndBottom(y - top)

    fun setSpringTarget(x: Int, y: Int) {
        springX.setEndValue(x.toDouble())
        springY.setEndValue(y.toDouble())
    }

    /**
     * Freezes the springs at their current values so a drag can move the view without the springs
     * pulling it.
     */
    fun stopSprings() {
        springX.setAtRest()
        springY.setAtRest()
    }

    fun release(x: Int, y: Int) {
        released = true
        // Starting from the current edges makes the spring animate from wherever the drag left the
        // view, instead of jumping.
        setSpringPosition(left, top)
        setSpringTarget(x, y)
    }

    fun setSpringPosition(x: Int, y: Int) {
        springX.setCurrentValue(x.toDouble())
        springY.setCurrentValue(y.toDouble())
    }

    fun setOnReleaseRectChangeListener(listener: (rect: Rect) -> Unit) {
        this.onReleaseRectChangeListener = listener
    }
}
