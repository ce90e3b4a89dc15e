/*
 * Drives one camera through the Camera2 API to show a TextureView preview, grab a single YUV frame
 * and take a JPEG still. start() finds a camera with the wanted facing, picks sizes through the
 * strategy, creates two image readers and opens the device. The device callback then creates a
 * capture session over three surfaces, and the session callback starts the repeating preview and
 * moves status from PREPARING to READY. Frame and picture requests run only in READY; each claims
 * a one-shot callback that the image listener delivers through postOnMainThread and then clears.
 * Zoom rewrites the shared cropRegion, which every request carries.
 */
package com.weltatix.jike.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.ImageReader
import android.util.Size
import android.view.Surface
import android.view.TextureView
import androidx.core.content.ContextCompat
import com.weltatix.jike.camera.config.CameraStrategy
import com.weltatix.jike.camera.contract.BaseCameraController
import com.weltatix.jike.camera.contract.BaseCameraController.ControllerStatus
import com.weltatix.jike.camera.contract.CameraCallback
import com.weltatix.jike.camera.contract.CameraController
import com.weltatix.jike.camera.contract.CameraParams

class Camera2Controller(
    context: Context,
    strategy: CameraStrategy,
    textureView: TextureView,
    callback: CameraCallback
) : BaseCameraController(context, strategy, textureView, callback, "Camera2"), CameraController {

    /**
     * Looked up on first use with no synchronisation; the `!!` throws if the context returns no
     * CameraManager.
     */
    private val cameraManager: CameraManager by lazy(LazyThreadSafetyMode.NONE) {
        ContextCompat.getSystemService(context, CameraManager::class.java)!!
    }

    /**
     * Assigned only in onOpened after the PREPARING check, and cleared in releaseResources.
     */
    private var cameraDevice: CameraDevice? = null
    /**
     * Stored only after the first repeating preview request succeeds, so a non-null session means
     * the preview is running.
     */
    private var captureSession: CameraCaptureSession? = null

    // available size
    private lateinit var previewSize: Size
    /**
     * These sizes are set by configureSizes during start; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var yuvImageSize: Size
    private lateinit var jpegImageSize: Size
    private lateinit var supportedPreviewSizes: List<Size>

    // config
    private val cropRegion = Rect()
    /**
     * Each reader holds at most one image, so an image must be closed before the next one can be
     * acquired.
     */
    private lateinit var yuvImageReader: ImageReader
    private lateinit var jpegImageReader: ImageReader
    private lateinit var cameraOption: CameraOption
    private lateinit var cameraZoomCalc: ZoomCalculator
    /**
     * Stays 0 until handleZoom runs; the maxZoom getter passes it to cameraZoomCalc.scale.
     */
    private var zoomRatio: Float = 0f

    @SuppressLint("MissingPermission")
    override fun start() {
        super.start()
        // Proceeds only from IDLE, so a repeated start while the camera is opening or open does
        // nothing.
        checkStatus(ControllerStatus.IDLE) ?: return
        CameraTrace.logElapsed("openStart")

        // Fails when no camera matches the facing or its characteristics can't be read; the
        // controller then reports the error and stops before any reader is created.
        runCatching { cameraOption = CameraOption.findCameraOption(cameraManager, facing.toIndex()) }
            .onFailure { this@Camera2Controller.onError("get camera config failed.", it); return }
        // The crop starts as the full active array, which means no zoom.
        cropRegion.set(cameraOption.activeArea)
        cameraZoomCalc = ZoomCalculator(1f, cameraOption.maxZoom)

        // The exception from configureSizes is not passed to onError.
        runCatching { configureSizes() }
            .onFailure { this@Camera2Controller.onError("Could not init size.", null); return }

        createImageReaders()

        try {
            // A null handler makes the device callbacks run on the calling thread's Looper. Status
            // becomes PREPARING only if openCamera did not throw.
            cameraManager.openCamera(cameraOption.cameraId, deviceStateCallback, null)
            status = ControllerStatus.PREPARING
        } catch (e: CameraAccessException) {
            this@Camera2Controller.onError("Camera open failed.", e)
        }
    }

    /**
     * The preview size is chosen from the SurfaceTexture sizes to fit viewSize, and the YUV and
     * JPEG sizes are then chosen to match that preview size. If any format reports no sizes, check
     * throws IllegalStateException.
     */
    private fun configureSizes() {
        val map = cameraOption.streamConfigMap
        val previewSizes = map.outputSizes()
        val yuvImageSizes = map.outputSizes(ImageFormat.YUV_420_888)
        val jpegImageSizes = map.outputSizes(ImageFormat.JPEG)
        check(previewSizes != null && yuvImageSizes != null && jpegImageSizes != null) {
            "Could not init size."
        }
        previewSize = strategy.chooseViewSize(previewSizes, viewSize)
        yuvImageSize = strategy.choosePreviewSize(yuvImageSizes, previewSize)
        jpegImageSize = strategy.choosePreviewSize(jpegImageSizes, previewSize)
        supportedPreviewSizes = previewSizes
    }

    // Output sizes available for a SurfaceTexture target
    private fun StreamConfigurationMap.outputSizes(): MutableList<Size>? {
        return getOutputSizes(SurfaceTexture::class.java)?.toMutableList()
    }

    private fun StreamConfigurationMap.outputSizes(format: Int): MutableList<Size>? {
        return getOutputSizes(format)?.toMutableList()
    }

    /**
     * Image callbacks run on processingHandler, not on the camera callback thread.
     */
    private fun createImageReaders() {
        yuvImageReader = ImageReader.newInstance(yuvImageSize.width, yuvImageSize.height, ImageFormat.YUV_420_888, 1)
            .apply {
                setOnImageAvailableListener(yuvListener, processingHandler)
            }
        jpegImageReader = ImageReader.newInstance(jpegImageSize.width, jpegImageSize.height, ImageFormat.JPEG, 1)
            .apply {
                setOnImageAvailableListener(jpegListener, processingHandler)
            }
    }

    private fun createCaptureSession(device: CameraDevice) {
        // Sets the texture's buffers to the chosen preview size, because otherwise the preview
        // stream would use the texture's current default size.
        textureView.surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height)
        // A capture request may only target surfaces given when the session was created, so both
        // readers are included up front even though they are only used on demand.
        val surfaces = listOf(
            Surface(textureView.surfaceTexture),
            yuvImageReader.surface,
            jpegImageReader.surface
        )
        try {
            CameraTrace.logElapsed("previewStart")
            @Suppress("DEPRECATION")
            device.createCaptureSession(surfaces, sessionStateCallback, null)
        } catch (e: CameraAccessException) {
            this@Camera2Controller.onError("Camera create capture session failed.", e)
        }
    }

    override fun stop() {
        super.stop()
        // Only a camera that is opening or open needs releasing.
        checkStatus(ControllerStatus.PREPARING, ControllerStatus.READY) ?: return
        releaseResources()
    }

    override fun releaseResources() {
        super.releaseResources()
        // Read before status is reset to IDLE, because the onCameraOpened call after cleanup
        // depends on whether the camera was READY at that point.
        val opened = checkStatus(ControllerStatus.READY) == true
        captureSession?.run {
            // Stops the repeating preview before closing the session.
            stopRepeating()
            close()
        }
        captureSession = null
        cameraDevice?.close()
        cameraDevice = null
        previewCallback = null
        pictureCallback = null
        status = ControllerStatus.IDLE
        // These guards cover a release that happens before createImageReaders ran, for example
        // after start failed while choosing sizes.
        if (::yuvImageReader.isInitialized) yuvImageReader.close()
        if (::jpegImageReader.isInitialized) jpegImageReader.close()
        if (opened) {
            cameraCallback.onCameraOpened(this)
        }
    }

    /**
     * Sends one capture to the preview surface that triggers autofocus and AE precapture with the
     * current crop. The repeating request is left unchanged.
     */
    override fun openCamera() {
        checkStatus(ControllerStatus.READY) ?: return
        cameraDevice?.let {
            val request = it.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)?.apply {
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
                set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)
                set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START)
                set(CaptureRequest.SCALER_CROP_REGION, cropRegion)
                addTarget(Surface(textureView.surfaceTexture))
            }?.build() ?: return@let
            captureSession?.capture(request, null, null)
        }
    }

    /**
     * Computes a centred crop of the active array. Example: an active array of 4000x3000 with a
     * ratio of 2 gives a 2000x1500 crop, dx=1000 and dy=750, so the rect is inset by 1000 on the
     * left and right and by 750 on the top and bottom. maxRatio, when given, caps the ratio.
     */
    override fun handleZoom(scale: Float, maxRatio: Float?) {
        checkStatus(ControllerStatus.READY) ?: return
        val sensorRect = cameraOption.activeArea
        zoomRatio = cameraZoomCalc.ratio(scale)
        if (maxRatio != null && zoomRatio > maxRatio) {
            zoomRatio = maxRatio
        }
        val croppedWidth = (sensorRect.width() / zoomRatio).toInt()
        val croppedHeight = (sensorRect.height() / zoomRatio).toInt()
        val dx = (sensorRect.width() - croppedWidth) / 2
        val dy = (sensorRect.height() - croppedHeight) / 2
        cropRegion.set(sensorRect)
        cropRegion.inset(dx, dy)

        captureSession?.run {
            // Restarts the repeating preview so the new cropRegion takes effect on the preview.
            startRepeatingRequest(this)
        }
    }

    /**
     * Returns the scale for the current zoomRatio, not the camera's maximum digital zoom.
     */
    override val maxZoom: Float
        get() = cameraZoomCalc.scale(zoomRatio)

    override fun setPreviewCallback(callback: CameraController.PreviewFrameCallback) {
        getSurfaceForRequest {
            // Only one frame request can be pending at a time; a call made while one is pending is
            // ignored. yuvListener clears the callback after it delivers the frame.
            if (previewCallback == null) {
                CameraTrace.logElapsed("requestFrame")
                previewCallback = callback
                yuvImageReader.surface
            } else null
        }
    }

    override fun setPictureCallback(callback: CameraController.PictureCallback) {
        getSurfaceForRequest {
            if (pictureCallback == null) {
                CameraTrace.logElapsed("takePicture")
                pictureCallback = callback
                jpegImageReader.surface
            } else null
        }
    }

    /**
     * block runs only when the controller is READY and a session exists, so a callback slot is
     * claimed only when a capture is actually attempted. A null surface means nothing is sent.
     */
    private fun getSurfaceForRequest(block: () -> Surface?) {
        checkStatus(ControllerStatus.READY) ?: return
        captureSession?.let { session ->
            block()?.let { surface ->
                try {
                    // Uses the still-capture template with the common AF/AE settings and the
                    // current crop, so captured images match the zoomed preview.
                    val builder = session.device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
                    applyCommonSettings(builder)
                    builder.addTarget(surface)
                    builder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion)
                    session.capture(builder.build(), null, null)
                } catch (ignored: CameraAccessException) {
                    this@Camera2Controller.onError("take picture failed", null)
                }
            }
        }
    }

    private val deviceStateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            CameraTrace.logElapsed("openFinish")
            // If stop ran while the camera was opening, status is no longer PREPARING, and the
            // late device is closed instead of being used.
            checkStatus(ControllerStatus.PREPARING) ?: run { camera.close(); return }
            cameraDevice = camera
            createCaptureSession(camera)
        }

        override fun onDisconnected(camera: CameraDevice) {
            this@Camera2Controller.onError("Camera disconnected.", null)
        }

        override fun onError(camera: CameraDevice, error: Int) {
            this@Camera2Controller.onError("Camera open failed, error=$error", null)
        }
    }

    private val sessionStateCallback = object : CameraCaptureSession.StateCallback() {
        override fun onConfigured(session: CameraCaptureSession) {
            try {
                // If this throws, the session is not stored and status stays PREPARING.
                startRepeatingRequest(session)
                captureSession = session
                status = ControllerStatus.READY
                CameraTrace.logElapsed("previewFinish")
                cameraCallback.onCameraConfigured(
                    this@Camera2Controller,
                    CameraParams(
                        tag = this@Camera2Controller.tag,
                        previewSize = previewSize,
                        pictureSize = jpegImageSize,
                        supportedPreviewSizes = supportedPreviewSizes,
                        maxZoom = cameraOption.maxZoom
                    )
                )
            } catch (e: CameraAccessException) {
                this@Camera2Controller.onError("Preview request failed.", e)
            }
        }

        override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {
            this@Camera2Controller.onError("Capture session configure failed", null)
        }
    }

    private val jpegListener = createImageListener { data, _, _ ->
        CameraTrace.logElapsed("startCreateBitmap")
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        // The decoded JPEG is rotated 90° for the back camera and -90° with the extra flag for any
        // other facing. It is then cut to cropRect when that rect is non-empty.
        var result = if (this.facing == CameraStrategy.Facing.BACK) {
            BitmapCropper.rotate(bitmap, 90f)
        } else {
            BitmapCropper.rotate(bitmap, -90f, true)
        }
        if (!cropRect.isEmpty) {
            result = BitmapCropper.crop(result, cropRect)
        }
        CameraTrace.logElapsed("bitmapCreateSuccess")
        // The bitmap is built on the processing thread; only the delivery of the result is posted.
        postOnMainThread {
            pictureCallback?.onPictureTaken(result)
            pictureCallback = null
        }
    }

    /**
     * Only the first plane's bytes are passed on, together with the image's full width and height.
     */
    private val yuvListener = createImageListener { data, width, height ->
        postOnMainThread {
            previewCallback?.onPreviewFrame(data, width, height)
            previewCallback = null
        }
    }

    private fun createImageListener(onFrame: (ByteArray, Int, Int) -> Unit) =
        ImageReader.OnImageAvailableListener { reader ->
            checkStatus(ControllerStatus.READY) ?: return@OnImageAvailableListener
            reader.acquireLatestImage()?.let { image ->
                image.planes.firstOrNull()?.buffer?.run {
                    // Copies the whole capacity of the plane's buffer, then closes the image so
                    // the single-slot reader can accept the next one.
                    val byteArray = ByteArray(capacity())
                    get(byteArray)
                    onFrame(byteArray, image.width, image.height)
                    image.close()
                }
            }
        }

    private fun applyCommonSettings(builder: CaptureRequest.Builder) {
        // Continuous-picture autofocus is set only when cropping is enabled; auto-exposure is
        // always turned on.
        if (strategy.isCropEnabled()) {
            builder.set(
                CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
            )
        }
        builder.set(
            CaptureRequest.CONTROL_AE_MODE,
            CaptureRequest.CONTROL_AE_MODE_ON
        )
    }

    private fun CameraStrategy.Facing.toIndex(): Int {
        // Any facing other than BACK maps to the front lens.
        return if (this == CameraStrategy.Facing.BACK) {
            CameraCharacteristics.LENS_FACING_BACK
        } else {
            CameraCharacteristics.LENS_FACING_FRONT
        }
    }

    /**
     * Builds the preview request used after session setup and after each zoom; setRepeatingRequest
     * replaces any earlier repeating request.
     */
    private fun startRepeatingRequest(session: CameraCaptureSession) {
        val builder = session.device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        applyCommonSettings(builder)
        builder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion)
        builder.addTarget(Surface(textureView.surfaceTexture))
        session.setRepeatingRequest(builder.build(), null, null)
    }

    private class CameraOption private constructor(
        val cameraId: String,
        val streamConfigMap: StreamConfigurationMap,
        val activeArea: Rect,
        val maxZoom: Float
    ) {
        companion object Factory {
            /**
             * Walks camera ids in order and returns the first one with the wanted facing that also
             * reports a stream map, an active array and a max digital zoom. Cameras missing any of
             * these are skipped, and if none qualifies it throws.
             */
            fun findCameraOption(cameraManager: CameraManager, lensFacing: Int): CameraOption {
                cameraManager.cameraIdList.forEach { cameraId ->
                    val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                    val cameraDirection = characteristics.get(CameraCharacteristics.LENS_FACING)
                    if (cameraDirection != lensFacing) {
                        return@forEach
                    }
                    val streamConfigMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    streamConfigMap ?: return@forEach
                    val activeArea = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
                    activeArea ?: return@forEach
                    val maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)
                    maxZoom ?: return@forEach
                    return CameraOption(cameraId, streamConfigMap, activeArea, maxZoom)
                }
                throw IllegalStateException("Not found valid camera.")
            }
        }
    }
}
