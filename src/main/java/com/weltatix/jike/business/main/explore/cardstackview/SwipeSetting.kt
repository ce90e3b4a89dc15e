/*
 * Immutable parameters for an automatic swipe, built only through Builder. Defaults are Right, 200
 * ms and an AccelerateInterpolator.
 */
package com.weltatix.jike.business.main.explore.cardstackview

import android.view.animation.AccelerateInterpolator
import android.view.animation.Interpolator

/**
 * How an automatic swipe (CardStackView.swipeNext) moves the top card out.
 */
class SwipeSetting private constructor(val direction: SwipeCard, val duration: Long, val interpolator: Interpolator) {

    class Builder {
        private var direction = SwipeCard.Right
        private var duration = 200L
        private var interpolator: Interpolator = AccelerateInterpolator()

        /**
         * Used by swipeNext even when the side is missing from the layout manager's directions
         * list.
         */
        fun setDirection(direction: SwipeCard) = apply { this.direction = direction }
        /**
         * Milliseconds as Int, widened to Long.
         */
        fun setDuration(duration: Int) = apply { this.duration = duration.toLong() }
        fun setInterpolator(interpolator: Interpolator) = apply { this.interpolator = interpolator }
        fun build() = SwipeSetting(direction, duration, interpolator)
    }
}
