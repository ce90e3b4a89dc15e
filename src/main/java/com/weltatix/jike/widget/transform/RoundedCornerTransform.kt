/*
 * Rounds a bitmap into a path shape from a CornerPathBuilder option, as a CachedTransformation
 * with an optional border. roundCorners fits the source to the target size and fills the full-size
 * path with borderColor. It then fills the same path, inset by borderWidth, with the image shader.
 * getKeyId ties cache entries to the radius, option, border width and border color.
 */
package com.weltatix.jike.widget.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import io.belvinor.jellow.R
import com.weltatix.jike.widget.animation.BitmapUtils
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color

class RoundedCornerTransform @JvmOverloads constructor(
        context: Context,
        private val radius: Float = context.dip(4f).toFloat(),
        private val option: CornerPathBuilder = CornerPathBuilder.CORNER_PRESET_D,
        private val borderWidth: Int = 0,
        private val borderColor: Int = context.color(R.color.white)
) : CachedTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return roundCorners(pool, toTransform, outWidth, outHeight)
    }

    private fun roundCorners(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val squared = BitmapResizer.fitBitmap(pool, toTransform, outWidth, outHeight)
        val result = pool.get(outWidth, outHeight, BitmapUtils.DEFAULT_CONFIG)

        val canvas = Canvas(result)
        val width = canvas.width
        val height = canvas.height
        // The border path covers the whole result, and the image path drawn next covers all of it
        // except a borderWidth margin.
        if (borderWidth > 0) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = borderColor
            val r = Rect(0, 0, width, height)
            canvas.drawPath(option.buildPath(r, radius), paint)
        }
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val b = borderWidth
        // Each side is inset by borderWidth, so 100x80 with border 3 gives (3, 3, 97, 77). Both
        // paths use the same radius.
        val r = Rect(b, b, width - b, height - b)
        canvas.drawPath(option.buildPath(r, radius), paint)

        return result
    }

    override fun getKeyId(): String {
        // The radius is rounded, so 3.6 and 4.4 share a key. The option contributes its string
        // form.
        return this::class.java.name + Math.round(radius) + option + borderWidth + borderColor
    }
}
