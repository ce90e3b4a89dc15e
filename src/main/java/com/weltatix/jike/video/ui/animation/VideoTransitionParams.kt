/*
 * Holds everything createAnimator needs for one transition: both rectangles, the moving view, the
 * video layout, the aspect ratio, the two fitting flags and the listener lists. Instances come
 * only from Builder, because the constructor is private. Its build checks the required values and
 * copies them in, and the lateinit fields are set only there.
 */
package com.weltatix.jike.video.ui.animation

import android.graphics.Rect
import android.view.View
import com.weltatix.jike.video.ui.widget.VideoPlayLayout
import io.belvinor.android.sdk.collection.replace

class VideoTransitionParams private constructor() {
    lateinit var startRect: Rect
    lateinit var endRect: Rect
    lateinit var animView: View
    lateinit var videoLayout: VideoPlayLayout
    /**
     * Zero, the default, makes createAnimator skip video sizing.
     */
    var ratio = 0f

    /**
     * These run in list order when the animation ends, after the final frame's updates.
     */
    val endListeners: MutableList<() -> Unit> = ArrayList()
    val updateListeners: MutableList<(Float) -> Unit> = ArrayList()

    /**
     * True selects calcCover and false selects calcContain, for the start and end rectangles
     * respectively.
     */
    var startCover = false
    var endCover = false

    class Builder {
        private var startRect: Rect? = null
        private var endRect: Rect? = null
        private var animView: View? = null
        private var videoLayout: VideoPlayLayout? = null
        /**
         * The getter is public so callers can read the ratio before building. It is changed only
         * through setRatio.
         */
        var ratio = 0f
            private set

        private val endListeners = ArrayList<() -> Unit>()
        private val updateListeners = ArrayList<(Float) -> Unit>()

        private var startCover = false
        private var endCover = false

        fun setRatio(ratio: Float): Builder {
            this.ratio = ratio
            return this
        }

        fun setRects(startRect: Rect, endRect: Rect): Builder {
            this.startRect = startRect
            this.endRect = endRect
            return this
        }

        fun setAnimView(animView: View): Builder {
            this.animView = animView
            return this
        }

        fun setVideoLayout(videoLayout: VideoPlayLayout): Builder {
            this.videoLayout = videoLayout
            return this
        }

        fun addEndListener(endListener: () -> Unit): Builder {
            this.endListeners.add(endListener)
            return this
        }

        fun addUpdateListener(updateListener: (Float) -> Unit): Builder {
            this.updateListeners.add(updateListener)
            return this
        }

        fun setCovers(startCover: Boolean, endCover: Boolean): Builder {
            this.startCover = startCover
            this.endCover = endCover
            return this
        }

        /**
         * Runs this builder's own listeners directly, with no animator and no need to call build
         * first. End listeners run first, then update listeners with fraction 1, the reverse of
         * the animator's order.
         */
        fun notifyEnd() {
            endListeners.forEach {
                it()
            }
            updateListeners.forEach {
                it(1f)
            }
        }

        fun build(): VideoTransitionParams {
            val startRect = this.startRect
            val endRect = this.endRect
            val animView = this.animView
            val videoLayout = this.videoLayout

            // The ratio, the cover flags and the listeners all have defaults, so only these four
            // values are required. A missing one throws.
            if (startRect == null
                    || endRect == null
                    || animView == null
                    || videoLayout == null) {
                throw IllegalArgumentException("params not complete")
            }

            val params = VideoTransitionParams()
            params.ratio = ratio
            params.startRect = startRect
            params.endRect = endRect
            params.animView = animView
            params.videoLayout = videoLayout
            // The params' lists are read-only properties with no setter, so they are filled in
            // place here.
            params.endListeners.replace(endListeners)
            params.updateListeners.replace(updateListeners)
            params.startCover = startCover
            params.endCover = endCover
            return params
        }
    }
}
