/*
 * Gives the host either the decoded QR text or a camera error.
 */
package com.weltatix.jike.scan

import com.weltatix.jike.camera.contract.CameraException

interface ScanListener {

    fun onScanResult(text: String)

    fun onCameraError(exception: CameraException)
}
