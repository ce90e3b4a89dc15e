/*
 * Hosts the QR scanning screen: it picks a camera controller, starts it once the TextureView's
 * surface exists, and routes preview frames to BarcodeDecoder. Camera events go to the decoder
 * before the fragment acts on them. The first usable frame fixes the crop rectangle by mapping the
 * mask's on-screen window into preview pixels. A decoded result cancels the inactivity timer,
 * vibrates and reaches the ScanListener, which also gets camera errors; with no result, the timer
 * finishes the activity.
 */
package com.weltatix.jike.scan

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.weltatix.jike.camera.Camera1Controller
import com.weltatix.jike.camera.Camera2Controller
import com.weltatix.jike.camera.config.CameraStrategy
import com.weltatix.jike.camera.config.WideCameraStrategy
import com.weltatix.jike.camera.contract.BaseCameraController
import com.weltatix.jike.camera.contract.CameraCallback
import com.weltatix.jike.camera.contract.CameraController
import com.weltatix.jike.camera.contract.CameraException
import com.weltatix.jike.camera.contract.CameraParams
import com.weltatix.jike.camera.contract.DeviceOrientation
import com.weltatix.jike.core.util.VibrateUtil
import io.belvinor.jellow.R
import com.weltatix.jike.scan.utils.InactivityTimer
import com.weltatix.jike.scan.utils.ScanConfig
import com.weltatix.jike.scan.view.AutoFitTextureView
import com.weltatix.jike.scan.view.ScanMaskView

class ScanFragment : Fragment(),
    TextureView.SurfaceTextureListener,
    CameraCallback,
    CameraController.PreviewFrameCallback,
    DecodeListener {

    private lateinit var rootView: View
    private lateinit var cameraManager: BaseCameraController
    private lateinit var inactivityTimer: InactivityTimer
    private var resultListener: ScanListener? = null
    private val barcodeDecoder = BarcodeDecoder(this)
    /**
     * Passed to BarcodeDecoder by reference through setCropRect, so both see the same object. It
     * stays empty until a preview frame fills it.
     */
    private val scanRect = Rect()

    fun setResultListener(listener: ScanListener?) {
        resultListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.scan_fragment_scan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val cameraStrategy: CameraStrategy = WideCameraStrategy()
        val context = requireContext()

        // scanDebug selects Camera2Controller, otherwise Camera1Controller; both draw into the
        // same TextureView and call back into this fragment.
        cameraManager = if (ScanConfig.scanDebug) {
            Camera2Controller(context, cameraStrategy, requireView().findViewById(R.id.textureView), this)
        } else {
            Camera1Controller(context, cameraStrategy, requireView().findViewById(R.id.textureView), this)
        }

        // 无操作超时后关闭页面
        inactivityTimer = InactivityTimer(context, {
            requireActivity().finish()
        }).apply {
            lifecycle.addObserver(this)
        }

        this.rootView = view
    }

    override fun onResume() {
        super.onResume()

        val textureView = requireView().findViewById<AutoFitTextureView>(R.id.textureView)
        // If the surface already exists, start at once; otherwise onSurfaceTextureAvailable starts
        // the camera when the surface appears.
        if (textureView.surfaceTexture != null) {
            cameraManager.start()
        } else {
            textureView.surfaceTextureListener = this
        }
        requireView().findViewById<ScanMaskView>(R.id.scanView).startScanAnimation()
    }

    override fun onPause() {
        super.onPause()

        val textureView = requireView().findViewById<AutoFitTextureView>(R.id.textureView)
        // Here start was only called when a surface existed, so without one only the pending
        // listener is cleared, which keeps a late surface from starting the camera while paused.
        if (textureView.surfaceTexture != null) {
            cameraManager.stop()
        } else {
            textureView.surfaceTextureListener = null
        }
        requireView().findViewById<ScanMaskView>(R.id.scanView).stopScanAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()

        cameraManager.destroy()
    }

    // SurfaceTextureListener
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        cameraManager.start()

        // Clearing the listener makes this a one-time start; later surface events reach no
        // listener.
        requireView().findViewById<TextureView>(R.id.textureView)
            .surfaceTextureListener = null
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
    }

    private fun updateCropRect(previewWidth: Int, previewHeight: Int) {
        val scanView = requireView().findViewById<ScanMaskView>(R.id.scanView)
        val maskCropRect = scanView.cropRect
        if (DeviceOrientation.shouldScanFullFrame()) {
            // 直接识别整帧画面
            scanRect.set(0, 0, previewWidth, previewHeight)
        } else {
            val textureView = requireView().findViewById<TextureView>(R.id.textureView)
            val textureOffsetX = textureView.getX()
            val textureOffsetY = textureView.getY()
            val textureWidth = textureView.width
            val textureHeight = textureView.height

            // Mask edges are made relative to the TextureView's position, then scaled per axis by
            // preview size over view size. For example, a mask left of 100 on a view at x 0 that
            // is 1080 wide, with a 1920-wide preview, gives 100 * 1920 / 1080 = 177.7, truncated
            // to 177.
            val offsetX = maskCropRect.left - textureOffsetX
            val offsetY = maskCropRect.top - textureOffsetY
            val offsetRight = maskCropRect.right - textureOffsetX
            val offsetBottom = maskCropRect.bottom - textureOffsetY

            scanRect.set(
                (offsetX * previewWidth / textureWidth).toInt(), (offsetY * previewHeight / textureHeight).toInt(),
                (offsetRight * previewWidth / textureWidth).toInt(), (offsetBottom * previewHeight / textureHeight).toInt()
            )
        }
    }

    // 下面是camera的处理
    override fun onCameraConfigured(camera: CameraController, cameraSpec: CameraParams) {
        // The decoder is configured first so its executor and controller exist before the preview
        // callback below can deliver a frame.
        barcodeDecoder.onCameraConfigured(camera, cameraSpec)
        camera.setPreviewCallback(this)

        // 显示调试信息
        if (ScanConfig.isDebugZxingInfo) {
            requireView().findViewById<TextView>(R.id.tvDebugInfo).apply {
                visibility = android.view.View.VISIBLE
                text = cameraSpec.toString()
            }
        }
        // 设置view的占比
        val textureView = requireView().findViewById<AutoFitTextureView>(R.id.textureView)
        textureView.setAspectRatio(cameraSpec.previewSize)
    }

    override fun onCameraOpened(camera: CameraController) {
        barcodeDecoder.onCameraOpened(camera)
    }

    override fun onError(exception: CameraException) {
        // The decoder does nothing with errors. The listener is optional, so with none set the
        // error goes nowhere.
        barcodeDecoder.onError(exception)
        resultListener?.onCameraError(exception)
    }

    override fun onPreviewFrame(data: ByteArray, width: Int, height: Int) {
        // The crop is recomputed while scanRect is empty. If the mask has no size yet, Rect.set
        // leaves it empty, and the next frame that reaches this method tries again.
        if (scanRect.isEmpty) {
            updateCropRect(width, height)
            barcodeDecoder.setCropRect(scanRect)
        }
        // 识别相关
        barcodeDecoder.onPreviewFrame(data, width, height)
    }

    override fun onDecoded(result: ScanResult) {
        // Reached from BarcodeDecoder.handleMessage, on the thread whose looper the decoder's
        // Handler uses.
        inactivityTimer.cancel()
        VibrateUtil.vibrateFeedback(rootView)

        // 拿到结果后回调
        resultListener?.onScanResult(result.text)
    }
}
