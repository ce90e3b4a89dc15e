/*
 * Draws a slice of whatever bitmap an ImageView is showing into this drawable's own bounds. It
 * reads the ImageView's current drawable on every draw, using either a plain BitmapDrawable or the
 * second layer of a TransitionDrawable. It then center-crops the bitmap to the view's aspect ratio
 * and keeps only the top share of that crop, sized by how tall these bounds are compared with the
 * view. That share is stretched to fill the bounds.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.widget.ImageView

/**
 * 只显示图片的顶部分
 */
class CoverImageDrawable(private val imageView: ImageView) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Both rects are reused on every draw call instead of being allocated per frame.
     */
    private val srcRect = Rect()
    private val dstRect = Rect()
    override fun draw(canvas: Canvas) {
        val drawable = imageView.drawable ?: return
        var bitmapDrawable = drawable as? BitmapDrawable
        if (bitmapDrawable == null) {
            val transitionDrawable = drawable as? TransitionDrawable
            // Layer 1 is the drawable a TransitionDrawable fades into, so the incoming image is
            // used while a transition runs.
            bitmapDrawable = transitionDrawable?.getDrawable(1) as? BitmapDrawable
        }
        val bitmap = bitmapDrawable?.bitmap ?: return
        val width = imageView.width
        val height = imageView.height
        val widthRatio = bitmap.width.toFloat() / imageView.width.toFloat()
        val heightRatio = bitmap.height.toFloat() / imageView.height.toFloat()
        val left: Int
        val right: Int
        val top: Int
        val bottom: Int
        // When the bitmap is relatively wider than the view, its width is trimmed around the
        // center. For example, a 1000x500 bitmap in a 500x500 view gives ratios 2 and 1, so left =
        // 500 - 250 = 250, right = 750, and the full height is kept.
        if (widthRatio > heightRatio) {
            left = bitmap.width / 2 - (width * heightRatio).toInt() / 2
            right = bitmap.width / 2 + (width * heightRatio).toInt() / 2
            top = 0
            bottom = bitmap.height
        } else {
            left = 0
            right = bitmap.width
            top = bitmap.height / 2 - (height * widthRatio).toInt() / 2
            bottom = bitmap.height / 2 + (height * widthRatio).toInt() / 2
        }
        // This takes the top part of the crop, in proportion to bounds height over view height. In
        // the example above, with bounds 100 high, the bottom is 0 + 500*100/500 = 100. The view
        // must already have a non-zero height, since this integer division uses it.
        val mappedSrcBottom = top + (bottom - top) * bounds.height() / height
        srcRect.set(left, top, right, mappedSrcBottom)
        dstRect.set(0, 0, bounds.width(), bounds.height())
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // The filter is stored on the shared paint, so it applies to every later draw.
        paint.colorFilter = colorFilter
    }

    @Suppress("OverridingDeprecatedMember")
    override fun getOpacity() = PixelFormat.OPAQUE

}
