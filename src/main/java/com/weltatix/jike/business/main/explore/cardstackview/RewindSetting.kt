/*
 * Immutable rewind parameters built only through Builder. Defaults are 200 ms with a
 * DecelerateInterpolator; CardStackLayoutManager.animateRewind reads both values.
 */
package com.weltatix.jike.business.main.explore.cardstackview

import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator

/**
 * How a rewind (CardStackView.swipeBack) brings the last swiped card back.
 */
class RewindSetting private constructor(val duration: Long, val interpolator: Interpolator) {

    class Builder {
        private var duration = 200L
        private var interpolator: Interpolator = DecelerateInterpolator()

        /**
         * Takes milliseconds as Int and widens them to Long for the animator.
         */
        fun setDuration(duration: Int) = apply { this.duration = duration.toLong() }
        fun setInterpolator(interpolator: Interpolator) = apply { this.interpolator = interpolator }
        fun build() = RewindSetting(duration, interpolator)
    }
}
