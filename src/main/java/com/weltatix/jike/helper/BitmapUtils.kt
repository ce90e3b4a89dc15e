package com.weltatix.jike.helper

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.textbuilder.PictureOption
import io.belvinor.jellow.R

/**
 * Saves the picture a viewer shows to the gallery.
 */
object BitmapUtils {

    /**
     * A base64 picture is decoded and saved; otherwise the display URL (the watermarked one when
     * there is one) is downloaded into the gallery. The result is told by a toast.
     */
    @JvmStatic
    fun saveImage(option: PictureOption) {
        val save = if (option.hasBase64Data()) ImageUtil.loadImageOption(option, false) else ImageUtil.downloadToGallery(option.displayUrl, false)
        save.bindLifecycleWithContext(option.activity)
                .subscribe({ Toaster.showRes(R.string.toast_picture_saved) }, {
                    Logger.logThrowable(it)
                    Toaster.showRes(R.string.image_decode_error)
                })
    }

    /**
     * A copy of the bitmap with its corners rounded by radius pixels; when memory runs out the
     * bitmap is returned as it is.
     */
    @JvmStatic
    fun roundBitmapSafe(bitmap: Bitmap, radius: Int): Bitmap {
        return try {
            val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
            Canvas(result).drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
            result
        } catch (e: OutOfMemoryError) {
            bitmap
        }
    }

    /**
     * The bitmap scaled down so that its longer side is at most maxSize pixels; one that fits is
     * returned as it is.
     */
    @JvmStatic
    fun transformBitmap(bitmap: Bitmap, maxSize: Int): Bitmap {
        val longer = maxOf(bitmap.width, bitmap.height)
        if (longer <= maxSize) return bitmap
        val scale = maxSize.toFloat() / longer
        return Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
    }
}
