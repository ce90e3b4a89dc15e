/*
 * Holds the lifecycle shared by camera controllers: a background HandlerThread started at
 * construction, a main-thread handler, a status field checked by checkStatus, and the crop
 * rectangle. Subclasses supply openCamera and handleZoom, which a ZoomTouchListener on the
 * TextureView receives as two lambdas. A picture is taken by copying the TextureView bitmap on the
 * processing thread, cropping it, and posting the result back to the main thread. destroy quits
 * the processing thread, so work posted afterwards does not run.
 */
package com.weltatix.jike.camera.contract

import android.content.Context
import android.graphics.RectF
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.TextureView
import com.weltatix.jike.camera.BitmapCropper
import com.weltatix.jike.camera.CameraLog
import com.weltatix.jike.camera.CameraTrace
import com.weltatix.jike.camera.config.CameraStrategy
import kotlin.properties.Delegates

/**
 * 相机控制器基类，主要是处理一些相机启动的基本逻辑
 */
abstract class BaseCameraController(val context: Context, val strategy: CameraStrategy, val textureView: TextureView, val cameraCallback: CameraCallback, val tag: String) : CameraController {
    /**
     * SurfaceTexture 的宽高
     */
    protected var viewSize: Size = Size(0, 0)

    @JvmField
    protected var previewCallback: CameraController.PreviewFrameCallback? = null

    @JvmField
    protected var pictureCallback: CameraController.PictureCallback? = null

    protected var status = ControllerStatus.IDLE

    private val unitRect = RectF(0f, 0f, 1f, 1f)

    /**
     * A new value is rejected unless it is non-empty and inside the unit square, so it holds
     * fractions of the image. For example, (0.1, 0.2, 0.9, 0.8) is kept, while (0, 0, 1.2, 1) is
     * ignored and the old value stays. The initial value is empty, so no crop is applied until a
     * valid rect is set.
     */
    var cropRect: RectF by Delegates.vetoable(RectF(), { _, _, new ->
        !new.isEmpty && unitRect.contains(new)
    })
        private set

    /**
     * 当前摄像头朝向
     */
    protected var facing: CameraStrategy.Facing = strategy.getFacing()
        private set

    private val processingThread: HandlerThread = HandlerThread("CameraProcessingThread")
    private val mainHandler: Handler = Handler()
    protected val processingHandler: Handler

    abstract protected fun openCamera()

    /**
     * Returns true when status is one of allowStatus; otherwise it logs and returns null. Callers
     * compare against null: with status PREPARING and only READY allowed, the result is null.
     */
    protected fun checkStatus(vararg allowStatus: BaseCameraController.ControllerStatus): Boolean? {
        val hit = allowStatus.all { it != status }
        return if (hit) {
            CameraLog.logDebug("CameraManager status is not ${allowStatus.joinToString(" or ")}")
            null
        } else {
            true
        }
    }

    enum class ControllerStatus {
        IDLE, PREPARING, READY
    }

    init {
        processingThread.start()
        // The thread must already be started, because looper returns null before that.
        processingHandler = Handler(processingThread.looper)
        ZoomTouchListener(textureView, {
            openCamera()
        }, {
            if (strategy.isFlashEnabled()) handleZoom(it)
        })
    }

    open fun start() {
        logStatus("start")
        // viewSize is filled only while both sides are zero, and the sides are swapped: a
        // 1080x1920 view gives Size(1920, 1080). An unmeasured view stays 0x0, so the next start
        // tries again.
        if (viewSize.width == 0 && viewSize.height == 0) {
            //宽高互换后作为预览尺寸
            viewSize = Size(textureView.height, textureView.width)
        }
    }

    override fun switchCamera() {
        // Stopping before the facing flips makes the following start open the other lens.
        stop()
        facing = facing.opposite()
        start()
    }

    open fun stop() {
        logStatus("stop")
    }

    open fun destroy() {
        logStatus("onDestroy")
        // quit drops any messages still queued on the processing thread.
        processingThread.quit()
    }

    protected open fun releaseResources() {
        logStatus("onRelease")
        // Clearing both queues and the callback means a capture already in flight delivers
        // nothing, because the main-thread step uses a null-safe call.
        processingHandler.removeCallbacksAndMessages(null)
        mainHandler.removeCallbacksAndMessages(null)
        pictureCallback = null
    }

    override fun takePicture(callback: CameraController.PictureCallback) {
        if (checkStatus(BaseCameraController.ControllerStatus.READY) != null) {
            // A second request is ignored while one is pending, because the callback is cleared
            // only after delivery.
            if (pictureCallback != null) return
            pictureCallback = callback
            CameraTrace.logElapsed("takePicture")
            postOnProcessingThread {
                CameraTrace.logElapsed("startCreateBitmap")
                // The bitmap copy and the crop run off the main thread; only delivery returns to
                // it.
                var result = textureView.bitmap
                if (!cropRect.isEmpty) result = BitmapCropper.crop(result, cropRect)
                CameraTrace.logElapsed("bitmapCreateSuccess")
                postOnMainThread {
                    pictureCallback?.onPictureTaken(result)
                    pictureCallback = null
                }
            }
        }
    }

    protected fun onError(reason: String, e: Throwable? = null) {
        // Resources are released before the error is reported, so queued work and any pending
        // picture are already gone when the callback runs.
        releaseResources()
        val exception = CameraException(reason, e)
        cameraCallback.onError(exception)
        CameraLog.logException(exception)
    }

    /**
     * 调试日志，查看相机工作状态
     */
    protected fun logStatus(message: String) {
        // With tag "api1" in READY, start logs "api1,READY:start".
        CameraLog.logInfo("$tag,$status:$message")
    }

    protected fun postOnMainThread(runnable: () -> Unit) {
        mainHandler.post(runnable)
    }

    protected fun postOnProcessingThread(runnable: () -> Unit) {
        processingHandler.post(runnable)
    }
}
