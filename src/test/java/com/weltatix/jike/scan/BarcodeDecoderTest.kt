/*
 * Feeds synthetic NV21 preview frames straight to BarcodeDecoder and checks its two outcomes. A QR
 * code it finds is passed to the DecodeListener. A frame without one makes the decoder ask the
 * camera for another frame through setPreviewCallback. The fake Camera only counts those requests,
 * and the decoder is configured with it before any frame arrives. deliver waits until either
 * outcome shows.
 */
package com.weltatix.jike.scan

import android.app.Application
import android.os.Looper
import android.util.Size
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.weltatix.jike.camera.contract.CameraController
import com.weltatix.jike.camera.contract.CameraParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarcodeDecoderTest {

    /** Counts the frames the decoder asks for again. */
    private class Camera : CameraController {
        var frameRequests = 0
        override fun setPreviewCallback(callback: CameraController.PreviewFrameCallback) {
            frameRequests++
        }

        override fun setPictureCallback(callback: CameraController.PictureCallback) {}
        override fun handleZoom(zoom: Float, focusArea: Float?) {}
        override fun takePicture(callback: CameraController.PictureCallback) {}
        override fun switchCamera() {}
        override val maxZoom: Float = 0f
    }

    private val results = mutableListOf<String>()
    private val camera = Camera()
    private val decoder = BarcodeDecoder(object : DecodeListener {
        override fun onDecoded(result: ScanResult) {
            results += result.text
        }
    }).apply {
        // The decoder gets the camera and frame sizes before the first frame. Both sizes match the
        // W × H frames built below.
        onCameraConfigured(camera, CameraParams("test", Size(W, H), Size(W, H), emptyList(), 1f))
    }

    /** An NV21 frame whose luminance plane shows the QR code of [text], or nothing. */
    private fun frame(text: String?): ByteArray {
        // NV21 holds W × H luminance bytes followed by half as many interleaved chroma bytes: 320
        // × 280 × 3 / 2 = 134400. Luminance 0xFF makes the frame white, and 0x80 is neutral
        // chroma.
        val data = ByteArray(W * H * 3 / 2) { if (it < W * H) 0xFF.toByte() else 0x80.toByte() }
        if (text != null) {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
            for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
                // Dark modules are written as luminance 0, offset 60 across and 40 down. The 200 ×
                // 200 code ends at 260 and 240, inside 320 × 280.
                if (matrix[x, y]) data[(y + 40) * W + x + 60] = 0
            }
        }
        return data
    }

    private fun deliver(data: ByteArray) {
        decoder.onPreviewFrame(data, W, H)
        // Polls up to 300 times with a 10 ms sleep and returns on a result or a frame request, so
        // each test sees whichever the decoder chose.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (results.isNotEmpty() || camera.frameRequests > 0) return
            Thread.sleep(10)
        }
    }

    @Test
    fun qrCodeInThePreviewFrameIsDecoded() {
        deliver(frame("jike://page.jk/topic/5a1b"))
        assertEquals(listOf("jike://page.jk/topic/5a1b"), results)
        // A decoded frame leads to no request for a further frame.
        assertEquals(0, camera.frameRequests)
    }

    @Test
    fun frameWithoutCodeAsksForTheNextFrame() {
        deliver(frame(null))
        assertTrue(results.isEmpty())
        assertEquals(1, camera.frameRequests)
    }

    companion object {
        private const val W = 320
        private const val H = 280
    }
}
