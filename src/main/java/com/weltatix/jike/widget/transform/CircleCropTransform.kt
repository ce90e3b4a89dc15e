/*
 * Crops a bitmap to a circle as a CachedTransformation, with an optional ring of border color.
 * transform delegates to cropToCircle, which fits the source to a square through BitmapResizer. It
 * then paints a border disc when borderWidth is positive, and paints the image as a smaller disc
 * on top. getKeyId separates cached results by class, border color and border width.
 */
package com.weltatix.jike.widget.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.weltatix.jike.core.ServiceHub
import io.belvinor.jellow.R
import com.weltatix.jike.widget.animation.BitmapUtils
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.color
import kotlin.math.min

/**
 * The default border width is read through ServiceHub.application, while the default border color
 * comes from the passed context.
 */
open class CircleCropTransform(
        context: Context,
        private val borderWidth: Int = ServiceHub.application.dimensionPixelSize(R.dimen.divider_size_thin),
        private val borderColor: Int = context.color(R.color.jike_background_white)
) : CachedTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return cropToCircle(pool, toTransform, outWidth, outHeight)
    }

    override fun getKeyId(): String {
        return this::class.java.name + borderColor + borderWidth
    }

    private fun cropToCircle(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A square, non-zero target sets the size; otherwise the source's shorter side is used.
        // For example, a 200x100 target on a 640x480 source gives 480.
        var circleSize = outWidth
        if (outWidth != outHeight || outWidth == 0) {
            circleSize = min(toTransform.width, toTransform.height)
        }
        val squared = BitmapResizer.fitBitmap(pool, toTransform, circleSize, circleSize)
        val result = pool.get(circleSize, circleSize, BitmapUtils.DEFAULT_CONFIG)
        val canvas = Canvas(result)
        // x is both the center and the outer radius, and integer division rounds it down for odd
        // sizes, so 101 gives 50.
        val x = canvas.width / 2
        if (borderWidth > 0) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = borderColor
            canvas.drawCircle(x.toFloat(), x.toFloat(), x.toFloat(), paint)
        }
        // The image disc shrinks by borderWidth, leaving a ring of border color. For example, size
        // 100 with border 2 gives an image radius of 48 inside the 50 disc.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val finalRadius = x - borderWidth
        canvas.drawCircle(x.toFloat(), x.toFloat(), finalRadius.toFloat(), paint)
        return result
    }
}
