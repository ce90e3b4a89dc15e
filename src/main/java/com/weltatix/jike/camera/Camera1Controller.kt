/*
 * Drives a device camera through the legacy android.hardware.Camera API behind the shared
 * controller contract. start opens the camera, picks preview and picture sizes through the
 * strategy, writes the parameters, then starts preview and reports the configuration. stop
 * releases everything and sets the status back to IDLE. The status field gates the public actions,
 * so focus, zoom, frame and picture requests do nothing unless preview is READY. Preview frames
 * and JPEG results are processed on the processing thread and delivered on the main thread, and
 * each frame or picture callback fires once and is then cleared.
 */
package com.weltatix.jike.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.util.Size
import android.view.TextureView
import com.weltatix.jike.camera.config.CameraStrategy
import com.weltatix.jike.camera.contract.BaseCameraController
import com.weltatix.jike.camera.contract.BaseCameraController.ControllerStatus
import com.weltatix.jike.camera.contract.CameraCallback
import com.weltatix.jike.camera.contract.CameraController
import com.weltatix.jike.camera.contract.CameraParams
import com.weltatix.jike.camera.contract.DeviceOrientation

@Suppress("DEPRECATION")
internal class Camera1Controller(
        context: Context,
        strategy: CameraStrategy,
        textureView: TextureView,
        callback: CameraCallback
) : BaseCameraController(context, strategy, textureView, callback, "Camera1"),
        Camera.PictureCallback, Camera.PreviewCallback, CameraController {

    private lateinit var camera: Camera
    /**
     * Built in start from zero up to the parameters' maximum zoom index; handleZoom converts the
     * requested zoom through it.
     */
    private lateinit var cameraZoomCalc: ZoomCalculator

    /**
     * Set only when cropping is enabled and continuous-picture focus is unsupported; startPreview
     * hands it a block that re-runs openCamera.
     */
    private var previewTask: FocusTimer? = null

    /**
     * Non-null while an auto-focus pass is running, which stops openCamera from starting a second
     * pass.
     */
    private var autoFocusCallback: Camera.AutoFocusCallback? = null

    private lateinit var currentPreviewSize: Size
    private lateinit var previewSizeList: List<Size>

    private lateinit var currentPictureSize: Size
    private lateinit var pictureSizeList: List<Size>

    /**
     * Any facing other than BACK opens the front camera.
     */
    private val cameraId
        get() = when (facing) {
            CameraStrategy.Facing.BACK -> Camera.CameraInfo.CAMERA_FACING_BACK
            else -> Camera.CameraInfo.CAMERA_FACING_FRONT
        }

    @SuppressLint("NewApi")
    override fun start() {
        super.start()

        // Opening is allowed only from IDLE, so a second start while preparing or ready returns
        // here.
        checkStatus(ControllerStatus.IDLE) ?: return

        try {
            CameraTrace.logElapsed("openStart")
            camera = Camera.open(cameraId)
        } catch (e: Throwable) {
            onError("The camera did not open successfully", e)
            return
        }
        CameraTrace.logElapsed("openFinish")

        // From here stop can release the opened camera even though preview has not started yet.
        status = ControllerStatus.PREPARING

        camera.setPreviewTexture(textureView.surfaceTexture)
        try {
            // Must run before the parameter block and the buffer allocation, because both read the
            // chosen sizes; an empty size list or a strategy failure lands in the catch.
            configureSizes()
        } catch (e: Throwable) {
            onError("Could not find supported sizes", e)
            return
        }


        // Inside this block, maxZoom and supportedFocusModes resolve to the camera parameters, not
        // to this class's members.
        applyParameterAction {
            cameraZoomCalc = ZoomCalculator(0f, maxZoom.toFloat())
            setPreviewSize(currentPreviewSize.width, currentPreviewSize.height)
            setPictureSize(currentPictureSize.width, currentPictureSize.height)

            if (strategy.isCropEnabled()) {
                if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                } else {
                    previewTask = FocusTimer(context)
                    previewTask?.start()
                }
            }
        }

        // 开启预览
        camera.setDisplayOrientation(if (DeviceOrientation.isReversed()) 270 else 90)
        // One buffer sized for the default NV21 preview format at 12 bits per pixel, e.g.
        // 1920x1080 gives 3,110,400 bytes; it must be handed back after each frame or frame
        // delivery stops.
        camera.addCallbackBuffer(ByteArray(currentPreviewSize.width * currentPreviewSize.height * 3 / 2))
        camera.setPreviewCallbackWithBuffer(this)
        startPreview()
    }

    @SuppressLint("NewApi")
    private fun configureSizes() {
        val toSize: (Camera.Size) -> Size = { Size(it.width, it.height) }
        val params = camera.parameters

        // 提取预览尺寸
        previewSizeList = params.supportedPreviewSizes.map(toSize)
        pictureSizeList = params.supportedPictureSizes.map(toSize)
        currentPreviewSize = strategy.chooseViewSize(previewSizeList, viewSize)
        // The picture size is picked against the chosen preview size, so the preview size has to
        // be chosen first.
        currentPictureSize = strategy.choosePreviewSize(pictureSizeList, currentPreviewSize)
    }

    private fun startPreview() {
        CameraTrace.logElapsed("previewStart")
        try {
            camera.startPreview()
        } catch (e: Throwable) {
            onError("Camera start preview failed", e)
            return
        }

        // READY is set before the callback so that listeners can call focus, zoom or capture
        // methods right away.
        status = ControllerStatus.READY
        CameraTrace.logElapsed("previewFinish")

        // Also runs again after every captured picture, because onPictureTaken restarts preview
        // through here; the last zoom ratio is in percent, e.g. 400 becomes 4.0.
        cameraCallback.onCameraConfigured(
                this,
                CameraParams(
                        tag, currentPreviewSize, currentPictureSize, previewSizeList,
                        camera.parameters.zoomRatios.last().toFloat() / 100f
                )
        )
        camera.cancelAutoFocus()
        // Present only without continuous-picture focus: it focuses once now and hands the timer a
        // block that focuses again.
        previewTask?.let {
            openCamera()
            it.schedule {
                openCamera()
            }
        }
    }

    @SuppressLint("NewApi")
    override fun stop() {
        super.stop()
        checkStatus(ControllerStatus.PREPARING, ControllerStatus.READY) ?: return

        releaseResources()
    }

    override fun releaseResources() {
        super.releaseResources()
        // IDLE means the camera is already released, so nothing is done.
        checkStatus(ControllerStatus.IDLE)?.let { return }

        val isReady = checkStatus(ControllerStatus.READY) == true
        // Preview runs only in READY; in PREPARING the camera is open but not previewing, so only
        // the release is needed.
        if (isReady) {
            // 先停止预览
            camera.stopPreview()
            // 释放预览
            camera.setOneShotPreviewCallback(null)
        }

        previewTask?.cancel()
        previewTask = null
        autoFocusCallback = null

        previewCallback = null
        pictureCallback = null
        camera.release()
        status = ControllerStatus.IDLE

        if (isReady) {
            cameraCallback.onCameraOpened(this)
        }
    }

    @SuppressLint("NewApi")
    override fun openCamera() {
        // Runs a single auto-focus pass: it switches to AUTO mode and restores the previous mode
        // when focusing finishes.
        checkStatus(ControllerStatus.READY) ?: return
        // A pass is already in progress.
        if (autoFocusCallback != null) {
            return
        }

        val params = camera.parameters
        // Devices without the AUTO focus mode get no focus pass.
        if (!params.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            return
        }

        val lastFocusMode = params.focusMode
        params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        camera.parameters = params

        autoFocusCallback = Camera.AutoFocusCallback { _, _ ->
            autoFocusCallback = null
            applyParameterAction { focusMode = lastFocusMode }
        }
        camera.autoFocus(autoFocusCallback)
    }

    @SuppressLint("NewApi")
    override fun handleZoom(zoom: Float, limit: Float?) {
        checkStatus(ControllerStatus.READY) ?: return
        applyParameterAction {
            if (isZoomSupported) {
                var index = cameraZoomCalc.toIndex(zoom).toInt()
                if (limit != null) {
                    // zoomRatios are in percent, e.g. 150 means 1.5x.
                    if ((zoomRatios[index] / 100f).compareTo(limit) > 0) {
                        // 如果超过了限制的倍率，则找出对应的索引，保证不超过设定的倍率
                        index = zoomRatios.listIterator(zoomRatios.size)
                                .run {
                                    while (hasPrevious()) {
                                        val ratio = previous()
                                        if (ratio <= limit * 100) {
                                            return@run nextIndex()
                                        }
                                    }
                                    -1
                                }
                    }
                }

                this.zoom = index
            }
        }
    }

    override val maxZoom: Float
        get() = cameraZoomCalc.toZoom(camera.parameters.zoom)

    override fun setPreviewCallback(callback: CameraController.PreviewFrameCallback) {
        checkStatus(ControllerStatus.READY) ?: return
        // Only one frame request can be pending; later calls are ignored until the frame is
        // delivered and the field is cleared.
        if (previewCallback != null) {
            return
        }

        previewCallback = callback
        CameraTrace.logElapsed("requestFrame")
    }

    override fun setPictureCallback(callback: CameraController.PictureCallback) {
        checkStatus(ControllerStatus.READY) ?: return
        if (pictureCallback != null) {
            return
        }
        pictureCallback = callback
        CameraTrace.logElapsed("takePicture")
        // This object is passed as the JPEG callback, so onPictureTaken receives the compressed
        // image.
        camera.takePicture(null, null, this)
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera?) {
        checkStatus(ControllerStatus.READY) ?: return

        // With no pending request the buffer goes straight back to the camera so that frames keep
        // arriving.
        if (previewCallback == null) {
            camera?.addCallbackBuffer(data)
            return
        }
        postOnProcessingThread {
            CameraTrace.logElapsed("startCreateByteArray")
            val byteArray = BitmapCropper.cropPreviewFrame(data, currentPreviewSize.width, currentPreviewSize.height)
            // The buffer is returned only after cropping, since cropping reads from this same
            // buffer.
            camera?.addCallbackBuffer(data)
            CameraTrace.logElapsed("createByteArraySuccess")
            postOnMainThread {
                // Height and width are passed in swapped order, matching the portrait display
                // orientation set in start.
                previewCallback?.onPreviewFrame(byteArray, currentPreviewSize.height, currentPreviewSize.width)
                @Suppress("DEPRECATION_ERROR")
                this.previewCallback = null
            }
        }
    }

    /**
     * 拍照完成后会停止预览
     */
    override fun onPictureTaken(data: ByteArray, camera: Camera) {
        checkStatus(ControllerStatus.READY) ?: return

        // run in background thread
        postOnProcessingThread {
            CameraTrace.logElapsed("startCreateBitmap")
            // 图片直接生成与屏幕相同方向的图片
            var bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
            // Back camera images are turned 90 degrees; front camera images are turned -90 degrees
            // with BitmapCropper.rotate's extra flag.
            bitmap = if (facing == CameraStrategy.Facing.BACK) {
                BitmapCropper.rotate(bitmap, 90f)
            } else {
                BitmapCropper.rotate(bitmap, -90f, true)
            }

            // An empty crop rectangle keeps the whole rotated image.
            if (!cropRect.isEmpty) {
                bitmap = BitmapCropper.crop(bitmap, cropRect)
            }

            CameraTrace.logElapsed("bitmapCreateSuccess")
            // Preview has stopped after the capture, so it is restarted first; that also re-sends
            // onCameraConfigured before the picture is delivered.
            postOnMainThread {
                // 截屏结束后重新开启
                startPreview()

                pictureCallback?.onPictureTaken(bitmap)
                @Suppress("DEPRECATION_ERROR")
                this.pictureCallback = null
            }
        }
    }

    @SuppressLint("NewApi")
    private fun applyParameterAction(action: Camera.Parameters.() -> Unit) {
        // Camera.getParameters returns a copy, so edits take effect only when the whole set is
        // written back; a value the device rejects makes the setter throw.
        val params = camera.parameters
        action(params)
        camera.parameters = params
    }
}
