/*
 * Builds the pieces of a picture open and close animation. Each factory returns an Animator whose
 * values are passed, through one of the update listeners, to the background block, the view's
 * round corner or the TilePictureView scale. None of these factories sets a duration, so the
 * caller or the enclosing transition must set it. computeFitRects is separate from the factories:
 * it works out where a drawable lands inside a view and which part of the drawable is shown.
 */
package com.weltatix.jike.business.picture

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.weltatix.jike.business.picture.tile.TilePictureView
import com.weltatix.jike.widget.view.CropperUtils

object PictureAnimationHelper {

    /**
     * Returns [destination rect in view, source rect in drawable]. The two scales compare how well
     * the drawable fits the view by width and by height.
     */
    fun computeFitRects(viewRect: Rect, drawableRect: Rect): Array<Rect> {
        val imgRect: Rect
        val imgSrcRect: Rect
        val widthScale = viewRect.width().toFloat() / drawableRect.width()
        // If the width scale is larger, the picture is taller than the view's shape and fills the
        // whole view. The source rect is the view rect mapped back through the inverse of the crop
        // matrix.
        if (widthScale > viewRect.height().toFloat() / drawableRect.height()) {
            imgRect = Rect(viewRect)
            val matrix = CropperUtils.computeCropRect(RectF(viewRect), RectF(drawableRect), 0f, 0f)
            imgSrcRect = Rect()
            RectF(viewRect).also { android.graphics.Matrix().apply { matrix.invert(this) }.mapRect(it) }.round(imgSrcRect)
        } else {
            // short picture
            val imgHeight = (drawableRect.height() * widthScale).toInt()
            val blankSpace = (viewRect.height() - imgHeight) / 2
            imgRect = Rect(0, blankSpace, viewRect.width(), imgHeight + blankSpace)
            imgSrcRect = Rect(drawableRect)
        }
        return arrayOf(imgRect, imgSrcRect)
    }

    fun createBackgroundFade(bgUpdateBlock: (Float) -> Unit): Animator {
        // The animator gets a single value, which is its end value. The accelerating interpolator
        // makes the fade start slowly.
        val alpha = ValueAnimator.ofFloat(1f)
        alpha.interpolator = AccelerateInterpolator()
        alpha.addUpdateListener(BackgroundUpdateListener(bgUpdateBlock))
        return alpha
    }

    fun createAlphaAnimation(targetView: View, from: Float, to: Float): Animator {
        val alpha = ObjectAnimator.ofFloat(from, to)
        // Shrinking values start slowly and speed up, and growing values start fast and ease out.
        // In both cases the factor is 3.
        if (from > to) {
            alpha.interpolator = AccelerateInterpolator(3f)
        } else {
            alpha.interpolator = DecelerateInterpolator(3f)
        }
        alpha.addUpdateListener(AlphaUpdateListener(from, to, targetView))
        return alpha
    }

    fun createScaleAnimation(targetView: TilePictureView, from: Float, to: Float): Animator {
        val scale = ObjectAnimator.ofFloat(from, to)
        scale.addUpdateListener(PortRectCalculator(targetView))
        return scale
    }
}
