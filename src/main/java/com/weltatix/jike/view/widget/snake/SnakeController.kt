/*
 * Links a chain of at least two SnakeImageViews so that the last view leads and each earlier view
 * trails the one after it. The drag code moves the second-last view's spring target, and release
 * springs the last view back to the stored origin. setImageViews must run first, or move and
 * release do nothing, and setOrigin snaps every view's springs to that origin.
 */
package com.weltatix.jike.view.widget.snake

import io.belvinor.android.sdk.collection.replace

class SnakeController private constructor() {
    private val imageViews = ArrayList<SnakeImageView>()
    private var originX: Int = 0
    private var originY: Int = 0
    private var secondLast: com.weltatix.jike.view.widget.snake.SnakeImageView? = null
    private var last: com.weltatix.jike.view.widget.snake.SnakeImageView? = null

    companion object {
        fun create() = SnakeController()
    }

    fun setImageViews(imageViewList: List<SnakeImageView>) {
        imageViews.replace(imageViewList)
        // The stored list is already replaced when this throws, because the copy runs first.
        if (imageViewList.size < 2) {
            throw IllegalArgumentException("image list size must >= 2")
        }
        last = imageViewList[imageViewList.size - 1]
        secondLast = imageViewList[imageViewList.size - 2]
        // each view's springs follow the springs of the view after it
        for (i in 1 until imageViewList.size) {
            val preIv = imageViewList[i - 1]
            val iv = imageViewList[i]
            iv.springX.addListener(preIv.followerListenerX)
            iv.springY.addListener(preIv.followerListenerY)
        }
    }

    /**
     * The last view is moved directly by the drag, so only its follower's target is set here. The
     * rest of the chain then follows through the listeners.
     */
    fun moveSecondLast(x: Int, y: Int) {
        secondLast?.setSpringTarget(x, y)
    }

    fun release() {
        last?.release(originX, originY)
    }

    fun setOrigin(x: Int, y: Int) {
        originX = x
        originY = y
        imageViews.forEach { it.setSpringPosition(x, y) }
    }
}
