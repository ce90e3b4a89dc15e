package com.weltatix.jike.widget.view.shimmer

import android.graphics.Canvas

/**
 * A view whose children [ShimmerHelper] draws, so it can lay the shimmer over them.
 */
interface ShimmerView {

    /**
     * Draws the children as the view would without the shimmer.
     */
    fun drawChildren(canvas: Canvas)
}
