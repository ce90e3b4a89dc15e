/*
 * Drives one CameraFragment hosted in the activity's storyCard container, showing and hiding it
 * and passing its shots and errors on. The callback installed at construction first logs how long
 * the capture took if takePicture set a start stamp, then runs the save chain and hands the bitmap
 * to the current picture callback; errors go to the error callback. startCamera and stopCamera
 * move the same fragment between attached and detached through fragment transactions, so it can be
 * shown again without being rebuilt.
 */
package com.weltatix.jike.business.story.ui.presenter

import android.graphics.Bitmap
import com.weltatix.jike.camera.CameraCallback
import com.weltatix.jike.camera.CameraFragment
import com.weltatix.jike.camera.contract.CameraException
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.helper.ImageUtil
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.belvinor.jellow.R

class CameraPresenter(private val activity: RgGenericActivity<ClientItem>) : CameraController {
    private val cameraFragment = CameraFragment()
    var pictureCallback: ((Bitmap) -> Unit)? = null
        private set
    var errorCallback: ((CameraException) -> Unit)? = null
        private set
    /**
     * Set by takePicture and cleared when the picture arrives, so the elapsed time is logged once
     * per shot; null means no shot is being timed.
     */
    private var startTimeMillis: Long? = null

    init {
        cameraFragment.setCameraCallback(object : CameraCallback {
            override fun onPictureTaken(bitmap: Bitmap) {
                startTimeMillis?.let {
                    Logger.info("take picture spend time: ${System.currentTimeMillis() - it}")
                    startTimeMillis = null
                }
                // Writes the bitmap to a path, then saves that file as an image; a failure is only
                // logged, and the picture callback below runs whether or not saving succeeds.
                ImageUtil.saveBitmapToPath(bitmap)
                        .flatMap { ImageUtil.saveImage(java.io.File(it), false) }
                        .subscribe({ }, { Logger.info("save picture failed: $it") })
                pictureCallback?.invoke(bitmap)
            }

            override fun onError(exception: CameraException) {
                errorCallback?.invoke(exception)
            }
        })
    }

    override fun startCamera() {
        // A fragment detached by stopCamera is re-attached rather than replaced; otherwise it is
        // placed in storyCard, displacing whatever is there.
        if (cameraFragment.isDetached) {
            // 从 detach 的状态恢复一下
            activity.supportFragmentManager
                    .beginTransaction().attach(cameraFragment).commit()
        } else {
            activity.supportFragmentManager
                    .beginTransaction().replace(R.id.storyCard, cameraFragment).commit()
        }
    }

    override fun setBitmapCallback(callback: ((Bitmap) -> Unit)?) {
        pictureCallback = callback
    }

    override fun stopCamera() {
        // Detaches only when the fragment is in the manager and still attached, so a stop before
        // start or a repeated stop commits no transaction.
        if (cameraFragment.isAdded && !cameraFragment.isDetached) {
            activity.supportFragmentManager
                    .beginTransaction().detach(cameraFragment).commit()
        }
    }

    override fun setErrorCallback(callback: ((CameraException) -> Unit)?) {
        errorCallback = callback
    }

    override fun takePicture() {
        cameraFragment.takePicture(true)
        // The stamp that onPictureTaken reads to log the capture duration.
        startTimeMillis = System.currentTimeMillis()
    }

    override fun switchCamera() {
        cameraFragment.switchCamera()
    }

    override fun release() {
        cameraFragment.release()
    }
}
