package com.weltatix.jike.camera

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF

/**
 * Crops and turns camera pictures and preview frames.
 */
object BitmapCropper {

    /**
     * Cuts out [rect], given in fractions of the bitmap's size (0..1 on each side).
     */
    fun crop(bitmap: Bitmap, rect: RectF): Bitmap {
        val left = (rect.left * bitmap.width).toInt().coerceIn(0, bitmap.width - 1)
        val top = (rect.top * bitmap.height).toInt().coerceIn(0, bitmap.height - 1)
        val width = (rect.width() * bitmap.width).toInt().coerceIn(1, bitmap.width - left)
        val height = (rect.height() * bitmap.height).toInt().coerceIn(1, bitmap.height - top)
        return Bitmap.createBitmap(bitmap, left, top, width, height)
    }

    /**
     * Turns the bitmap by [degrees]; [mirror] also flips it left to right, as the front camera
     * shows it.
     */
    fun rotate(bitmap: Bitmap, degrees: Float, mirror: Boolean = false): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        if (mirror) {
            matrix.postScale(-1f, 1f)
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Turns an NV21 preview frame of [width] x [height] (as the sensor gives it, landscape) by 90
     * degrees clockwise into a [height] x [width] frame, the way the preview is shown.
     */
    fun cropPreviewFrame(data: ByteArray, width: Int, height: Int): ByteArray {
        val frameSize = width * height
        val rotated = ByteArray(data.size)
        // luminance plane
        var i = 0
        for (x in 0 until width) {
            for (y in height - 1 downTo 0) {
                rotated[i++] = data[y * width + x]
            }
        }
        // interleaved V/U plane, one pair for each 2x2 block
        if (data.size >= frameSize * 3 / 2) {
            i = frameSize
            for (x in 0 until width step 2) {
                for (y in height / 2 - 1 downTo 0) {
                    rotated[i++] = data[frameSize + y * width + x]
                    rotated[i++] = data[frameSize + y * width + x + 1]
                }
            }
        }
        return rotated
    }
}
