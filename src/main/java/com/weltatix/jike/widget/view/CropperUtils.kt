/*
 * Keeps an ImageView's matrix in step with a crop position. translate stores the position and
 * applies it at once; onFrameChanged applies it again after the view's next layout. Both go
 * through applyMatrix into computeCropRect. applyMatrix does nothing until the view has a size and
 * a drawable with a positive intrinsic size, so the previous matrix and heightOffset stay in
 * place. The vertical translation of the last applied matrix is kept for getHeightOffset.
 */
package com.weltatix.jike.widget.view

import android.graphics.Matrix
import android.graphics.RectF
import android.widget.ImageView
import kotlin.math.max

/**
 * Keeps the matrix of a MATRIX-scaled image view so the drawable fills the view (centre-crop
 * scale) and shows the part picked by the crop position: posX/posY are fractions of the part that
 * overflows, 0 shows the left/top edge, 0.5 the centre, 1 the right/bottom edge.
 */
class CropperUtils(private val view: ImageView) {

    private var posX = 0.5f
    private var posY = 0.5f
    private var heightOffset = 0f
    /**
     * One buffer is reused for every getValues read, so applying a matrix allocates nothing for
     * it.
     */
    private val values = FloatArray(9)

    /**
     * Moves the visible part to the crop position (x, y).
     */
    fun translate(x: Float, y: Float) {
        posX = x
        posY = y
        applyMatrix()
    }

    /**
     * How far (px, not above 0) the drawable is moved up to show the crop position.
     */
    fun getHeightOffset(): Float = heightOffset

    /**
     * The view's frame is about to change; the matrix is worked out again once it has.
     */
    fun onFrameChanged() {
        // Posted, so the width and height are read once the pending frame change has been laid
        // out, not the old size.
        view.post { applyMatrix() }
    }

    private fun applyMatrix() {
        val drawable = view.drawable ?: return
        if (view.width == 0 || view.height == 0 || drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            return
        }
        val matrix = computeCropRect(RectF(0f, 0f, view.width.toFloat(), view.height.toFloat()),
                RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat()), posX, posY)
        matrix.getValues(values)
        // This is viewRect.top minus overflowY times posY; with the view's top at 0 it is 0 or
        // negative.
        heightOffset = values[Matrix.MTRANS_Y]
        view.imageMatrix = matrix
    }

    companion object {

        /**
         * The matrix that scales drawableRect to cover viewRect and moves it to the crop position
         * (posX, posY), each clamped to 0..1.
         */
        @JvmStatic
        fun computeCropRect(viewRect: RectF, drawableRect: RectF, posX: Float, posY: Float): Matrix {
            // The larger of the two ratios makes the drawable cover the view in both directions.
            // Example: a 100x100 view and a 200x100 drawable give scale max(0.5, 1) = 1, overflowX
            // 100 and overflowY 0, so posX 0.5 shifts the drawable left by 50 and the centre
            // shows; posY has no effect.
            val scale = max(viewRect.width() / drawableRect.width(), viewRect.height() / drawableRect.height())
            val overflowX = drawableRect.width() * scale - viewRect.width()
            val overflowY = drawableRect.height() * scale - viewRect.height()
            return Matrix().apply {
                // Moves the drawable's own corner to the origin first, so a drawableRect not at
                // 0,0 is scaled about its corner and not about the origin.
                setTranslate(-drawableRect.left, -drawableRect.top)
                postScale(scale, scale)
                postTranslate(viewRect.left - overflowX * posX.coerceIn(0f, 1f),
                        viewRect.top - overflowY * posY.coerceIn(0f, 1f))
            }
        }
    }
}
