/*
 * Decodes QR codes from camera preview frames on a single background thread and posts each outcome
 * back through a Handler. onCameraConfigured must come before any onPreviewFrame, since it creates
 * the executor and stores the controller. Each frame is cropped to the optional rectangle,
 * binarized and read. A failure re-registers this object as the preview callback, and a success
 * goes to the DecodeListener. A small-pattern failure may also raise the zoom.
 */
package com.weltatix.jike.scan

import android.graphics.Rect
import android.os.Handler
import android.os.Message
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.SmallPatternException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.weltatix.jike.camera.CameraTrace
import com.weltatix.jike.camera.contract.CameraCallback
import com.weltatix.jike.camera.contract.CameraController
import com.weltatix.jike.camera.contract.CameraException
import com.weltatix.jike.camera.contract.CameraParams
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BarcodeDecoder(private val decodeListener: DecodeListener) : Handler
.Callback, CameraCallback, CameraController.PreviewFrameCallback {
    // Lateinit and set in onCameraConfigured. One worker thread means frames are decoded one at a
    // time, in arrival order.
    private lateinit var executorService: ExecutorService
    private lateinit var cameraControl: CameraController
    private var cropRect: Rect? = null
    private val reader = QRCodeReader()
    // Built without a Looper, so it binds to the looper of the thread that creates this object.
    // handleMessage and the listener call run there, not on the executor thread.
    private val handler = Handler(this)
    // 上次调整缩放的时间，两次调整至少间隔300ms
    private var lastFocusTime = 0L

    fun setCropRect(rect: Rect?) {
        this.cropRect = rect
    }

    override fun onCameraConfigured(camera: CameraController, cameraSpec: CameraParams) {
        cameraControl = camera
        executorService = Executors.newSingleThreadExecutor { r -> Thread(r, this@BarcodeDecoder.javaClass.simpleName) }
    }

    override fun onCameraOpened(camera: CameraController) {
        // After shutdownNow, this executor rejects further frames until onCameraConfigured creates
        // a new one.
        executorService.shutdownNow()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPreviewFrame(data: ByteArray, width: Int, height: Int) {
        executorService.execute { decodeFrame(data, width, height) }
    }

    override fun onError(exception: CameraException) {
    }


    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // After a failed frame this object, not the fragment, becomes the preview callback, so
            // later frames skip the fragment's crop update and keep the current crop rect.
            MSG_FAIL -> {
                CameraTrace.logElapsed("decodeFail")
                // 重新让相机给到数据
                cameraControl.setPreviewCallback(this)
            }
            MSG_SUCCESS -> {
                CameraTrace.logElapsed("decodeSuccess")
                decodeListener.onDecoded(msg.obj as ScanResult)
            }
        }
        return true
    }

    private fun decodeFrame(data: ByteArray, width: Int, height: Int) {
        CameraTrace.logElapsed("decodeStart")

        // The crop rectangle must fit inside the width x height frame, or PlanarYUVLuminanceSource
        // throws; that happens outside runCatching.
        val source = createLuminanceSource(data, width, height, cropRect)
        val bitmap = BinaryBitmap(HybridBinarizer(source))

        val decodeResult = runCatching {
            reader.decode(bitmap)
        }
        decodeResult.onFailure {
            // 码太小时逐步放大画面
            if (it is SmallPatternException) {
                val currentTime = System.currentTimeMillis()
                // With lastFocusTime 1000, a failure at 1250 is skipped and one at 1301 may zoom.
                if ((currentTime - lastFocusTime) > 300) {
                    // For example, maxZoom 0.5 gives 0.7, which is applied. maxZoom 0.9 gives 1.1,
                    // which is skipped and leaves lastFocusTime unchanged.
                    val zoom = cameraControl.maxZoom + 0.2f
                    if (zoom <= 1) {
                        cameraControl.handleZoom(zoom, 4f)
                        lastFocusTime = currentTime
                    }
                }
            }
        }
        // Any failure, not only a small-pattern one, yields null here and a fail message.
        val result = decodeResult.getOrNull()
        handler.obtainMessage().apply {
            if (result != null) {
                what = MSG_SUCCESS
                obj = ScanResult(result.text)
            } else {
                what = MSG_FAIL
            }
            sendToTarget()
        }
    }

    private fun createLuminanceSource(
        data: ByteArray,
        width: Int,
        height: Int,
        cropRect: Rect?
    ): PlanarYUVLuminanceSource {
        return if (cropRect == null) {
            PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        } else {
            PlanarYUVLuminanceSource(data, width, height, cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), false)
        }
    }

    companion object {
        const val MSG_FAIL = 0
        const val MSG_SUCCESS = 1
    }
}
