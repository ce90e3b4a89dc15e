/*
 * Draws QR codes into bitmaps of a requested size and decodes QR codes from bitmaps or image URLs
 * with zxing. Decoding turns the bitmap into a YUV buffer whose luminance plane zxing reads. A
 * failed attempt is retried with a differently scaled or cropped copy of the image. The attempt
 * number lives in sQrCodeCount, one counter for the whole object: decodeWithScaling decrements it
 * to choose the variant, readQRCodeObs checks it to decide whether to retry, and it is set back to
 * 5 when a decode chain ends.
 */
package com.weltatix.jike.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import androidx.annotation.ColorInt
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.EncodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.glide.request.ImageTarget
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.animation.BitmapUtils
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow

object QrCodeHelper {
    /**
     * Starts at 5 so the first decode runs at count 4 and up to five variants are tried before
     * giving up.
     */
    private val sQrCodeCount = AtomicInteger(5)

    @JvmStatic
    fun createQrCodeBitmap(str: String, width: Int, height: Int, @ColorInt backgroundColor: Int): Bitmap? {
        val hints: MutableMap<EncodeHintType, Any> = HashMap()
        // QRCodeWriter still scales modules by a whole number and centres them, so white borders
        // can remain even with zero margin; the loop below finds them so they can be cropped.
        hints[EncodeHintType.MARGIN] = 0

        var bitmap: Bitmap?
        val bitMatrix: BitMatrix
        try {
            val writer = QRCodeWriter()
            bitMatrix = writer.encode(str, BarcodeFormat.QR_CODE, width, height, hints)
        } catch (e: WriterException) {
            Logger.error(e)
            return null
        }

        val bitMatrixWidth = bitMatrix.width
        val bitMatrixHeight = bitMatrix.height
        val pixels = IntArray(bitMatrixWidth * bitMatrixHeight)
        var firstBlackX = 0
        var firstBlackY = 0
        var leftWhiteCount = 0
        var topWhiteCount = 0
        var flag = false
        for (y in 0 until bitMatrixHeight) {
            val offset = y * bitMatrixWidth
            for (x in 0 until bitMatrixWidth) {
                val value = bitMatrix[x, y]
                pixels[offset + x] = if (value) Color.BLACK else backgroundColor
                // The first black pixel in row-major order marks the top-left corner of the code.
                if (!flag && value) {
                    firstBlackX = x
                    firstBlackY = y
                    flag = true
                }
                if (flag) {
                    // On the first black row, leftWhiteCount ends as the number of white pixels
                    // after the last black one, the right border; on the first black column,
                    // topWhiteCount likewise ends as the bottom border.
                    if (y == firstBlackY) {
                        leftWhiteCount = if (value) 0 else leftWhiteCount + 1
                    }
                    if (x == firstBlackX) {
                        topWhiteCount = if (value) 0 else topWhiteCount + 1
                    }
                }
            }
        }

        bitmap = BitmapUtils.createBitmap(bitMatrixWidth, bitMatrixHeight)
        bitmap!!.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight)

        // Example: a 100 by 100 matrix whose code starts at (6, 6), with 6 trailing white pixels
        // to the right and below, is cropped to the 88 by 88 region starting at (6, 6).
        if (firstBlackX > 0 || firstBlackY > 0 || leftWhiteCount > 0 || topWhiteCount > 0) {
            val croppedBitmap = BitmapUtils.cropBitmap(bitmap, firstBlackX, firstBlackY,
                    bitmap.width - (leftWhiteCount + firstBlackX), bitmap.height - (topWhiteCount + firstBlackY))
            bitmap.recycle()
            bitmap = croppedBitmap
        }
        val qrBitmap = BitmapUtils.createBitmap(width, height)

        val canvas = Canvas(qrBitmap)
        canvas.drawColor(backgroundColor)

        // The cropped code is stretched to fill the requested width and height exactly, so its
        // aspect follows the requested size.
        val src = Rect(0, 0, bitmap!!.width, bitmap.height)
        val dst = Rect(0, 0, width, height)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ServiceHub.application.color(R.color.white)
        canvas.drawBitmap(bitmap, src, dst, paint)

        bitmap.recycle()
        return qrBitmap
    }

    @JvmStatic
    fun readQrCodeFromUrl(context: Context, url: String): Observable<String> =
            Observable.create<Bitmap> { observableEmitter ->
                RgGlideRequests.with(context)
                        .asBitmap()
                        .load(url)
                        .into(object : ImageTarget<Bitmap> {
                            // Emits the loaded bitmap once and completes, so the flatMap decodes
                            // exactly one image.
                            override fun onResourceReady(bmp: Bitmap) {
                                observableEmitter.onNext(bmp)
                                observableEmitter.onComplete()
                            }

                            override fun onResourceCleared(bitmap: Bitmap?) {

                            }
                        })
            }.flatMap { readQRCodeObs(it) }

    @JvmStatic
    fun readQRCodeObs(bitmap: Bitmap): Observable<String> {
        if (bitmap.isRecycled) return Observable.error(Exception("bitmap is recycled"))
        val w = bitmap.width
        val h = bitmap.height
        return Observable.create<String> { observableEmitter ->
            val needMemory = w * h * 4 * 2 * 2
            if (needMemory > SystemUtil.availableMemory - 2.0.pow(22)) {
                observableEmitter.onComplete()
                return@create
            }

            val reader = QRCodeReader()
            val binaryBitmap = BinaryBitmap(HybridBinarizer(decodeWithScaling(bitmap)))
            val result = reader.decode(binaryBitmap)
            observableEmitter.onNext(result.text)
            observableEmitter.onComplete()
        }
                .compose(RxUtils.mainThreadTransformer())
                .onErrorResumeNext { throwable: Throwable ->
                    if (throwable is OutOfMemoryError) {
                        Logger.get().e("Read QRCode OOM: w=%d, h=%d", w, h)
                    }

                    // Retry chain: counts 4, 3, 2, 1 and 0 are tried in turn; after the count-0
                    // attempt fails the counter is 0 and the error is passed on.
                    if (sQrCodeCount.get() > 0) {
                        Logger.info("retry count " + sQrCodeCount.get())
                        return@onErrorResumeNext readQRCodeObs(bitmap)
                    } else {
                        return@onErrorResumeNext Observable.error(throwable)
                    }
                }
                .doFinally { sQrCodeCount.set(5) }
    }

    private fun decodeWithScaling(bitmap: Bitmap): LuminanceSource {
        val w = bitmap.width
        val h = bitmap.height

        // Decrementing before reading picks the variant: 4 uses the bitmap as is, 3 and 2 scale it
        // down, 1 doubles the top quarter and 0 or below doubles the bottom quarter.
        sQrCodeCount.decrementAndGet()
        val count = sQrCodeCount.get()
        val trySmall = count == 1
        val scale = when (count) {
            2, 3 -> {
                // Count 3 gives 0.75 and count 2 gives 0.5; the factor is
                // passed to scaleBitmapByFactor exactly as computed.
                val scale = count * 0.25f
                val scaled = BitmapUtils.scaleBitmapByFactor(bitmap, scale)
                        ?: throw NullPointerException("create bitmap failed")
                return toLuminanceSource(scaled)
            }
            4 -> return toLuminanceSource(bitmap)
            else -> {
                // h / 4 * 3 is where the last quarter starts; for h = 400 the bottom strip is rows
                // 300 to 400 and the top strip is rows 0 to 100.
                val top = Rect(0, 0, w, h / 4)
                val bottom = Rect(0, h / 4 * 3, w, h)
                val rect = if (trySmall) top else bottom
                val crop = BitmapUtils.cropBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height())
                if (crop != null) {
                    // The crop is only an intermediate, so it is recycled once the doubled copy
                    // exists.
                    BitmapUtils.scaleBitmapByFactor(crop, 2f).also { crop.recycle() }
                } else {
                    null
                }
            }
        }
        if (scale != null) {
            // The scaled copy can be recycled after conversion because the luminance source holds
            // its own new byte array.
            return toLuminanceSource(scale).also { scale.recycle() }
        }

        // A failed crop or scale ends as an exception, which readQRCodeObs handles like any decode
        // failure.
        throw NullPointerException("create bitmap failed")
    }

    private fun toLuminanceSource(bitmap: Bitmap): LuminanceSource {
        val width = bitmap.width
        val height = bitmap.height
        val bytes = toYuvBytes(bitmap)
        // Only the first width times height bytes, the Y plane, serve as luminance; true asks
        // zxing to mirror the image left to right.
        return PlanarYUVLuminanceSource(bytes, width, height, 0, 0, width, height, true)
    }

    private fun toYuvBytes(bitmap: Bitmap): ByteArray {
        val width = bitmap.width
        val height = bitmap.height
        val size = width * height
        val pixels = IntArray(size)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)//获取每个像素
        // The buffer holds the Y plane followed by room for the interleaved chroma that
        // convertToYuv writes.
        val bytes = ByteArray(size + (if (width % 2 == 0) width else width + 1) * if (height % 2 == 0) height else height + 0)
        convertToYuv(bytes, pixels, width, height)
        return bytes
    }

    // 传入的是ARGB编码
    private fun convertToYuv(yuv: ByteArray, pixels: IntArray, width: Int, height: Int) {
        var yIndex = 0
        var uvIndex = width * height

        var r: Int
        var g: Int
        var b: Int
        var y: Int
        var u: Int
        var v: Int

        // Format is YUV420 semi-planer (one Y plane and interleaved U/V planes)
        var pixelsIndex = 0
        for (j in 0 until height) {
            for (i in 0 until width) {
                //r=r8-bit，g=g8-bit，b=b8-bit
                r = (pixels[pixelsIndex] and 0xff0000 shr 16)
                g = (pixels[pixelsIndex] and 0xff00 shr 8)
                b = (pixels[pixelsIndex] and 0xff shr 0)
                // Integer BT.601 coefficients give limited-range luma: black becomes 16, and white
                // gives (66+129+25)*255+128 = 56228, which shifts by 8 to 219, plus 16 = 235.
                y = (66 * r + 129 * g + 25 * b + 128 shr 8) + 16
                u = ((-38 * r) - (74 * g) + (112 * b) + 128 shr 8) + 128
                v = ((112 * r) - (94 * g) - (18 * b) + 128 shr 8) + 128
                yuv[yIndex++] = (if (y < 0) 0 else if (y > 255) 255 else y).toByte()
                // A V then U pair is written only for pixels on even rows with an even running
                // pixel index, so each pair stands for a 2 by 2 block when the width is even.
                if (j % 2 == 0 && pixelsIndex % 2 == 0) {
                    yuv[uvIndex++] = (if (v < 0) 0 else if (v > 255) 255 else v).toByte()
                    yuv[uvIndex++] = (if (u < 0) 0 else if (u > 255) 255 else u).toByte()
                }
                pixelsIndex++
            }
        }
    }
}
