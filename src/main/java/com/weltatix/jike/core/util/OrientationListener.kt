/*
 * Turns accelerometer angles from OrientationSensor into Orientation values and calls the callback
 * only when the orientation changes. Each angle band is separated by gaps. Angles that fall in a
 * gap are ignored, so the last orientation holds until the device moves clearly into another band.
 * enable and disable pass straight through to the sensor.
 */
package com.weltatix.jike.core.util

import android.content.Context
import android.hardware.SensorManager
import android.provider.Settings
import com.weltatix.jike.core.ServiceHub

internal class OrientationListener(context: Context, checkAutoRotate: Boolean = true
  , onChangeListener: (Orientation) -> Unit) {

  private var orientation: Orientation = Orientation.INVALID

  private val sensor: OrientationSensor = object : OrientationSensor(context, SensorManager.SENSOR_DELAY_NORMAL) {
    override fun onOrientationChanged(angle: Int, rawValues: FloatArray) {
      // A negative angle means the sensor found no usable tilt, so it is skipped.
      if (angle < 0) {
        return
      }

      // The system auto-rotate setting is read again on every reading, so turning it off takes
      // effect right away.
      if (checkAutoRotate && !isAutoRotateEnabled) {
        return
      }

      // Portrait is checked before the other cases; only one band can match a given angle.
      var o = Orientation.INVALID
      if (isPortrait(angle)) {
        o = Orientation.PORTRAIT
      } else if (isPortraitInverse(angle, rawValues)) {
        o = Orientation.PORTRAIT_INVERSE
      } else if (isLandscapeLeft(angle)) {
        o = Orientation.LANDSCAPE_LEFT
      } else if (isLandscapeRight(angle)) {
        o = Orientation.LANDSCAPE_RIGHT
      }

      // Starting from INVALID means the first valid reading always reaches the callback.
      if (o != Orientation.INVALID && o != orientation) {
        orientation = o
        onChangeListener(orientation)
      }
    }
  }

  fun enable() {
    sensor.enable()
  }

  fun disable() {
    sensor.disable()
  }

  companion object {

    /**
     * Reads the setting through the application's content resolver; a missing value counts as off.
     */
    private val isAutoRotateEnabled: Boolean
      get() = 1 == Settings.System.getInt(ServiceHub.application.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)

    private fun isPortraitInverse(angle: Int, rawValues: FloatArray) =
      (rawValues[0] * rawValues[0] + rawValues[1] * rawValues[1] > rawValues[2] * rawValues[2] * 5) && angle >= 170 && angle <= 190

    private fun isPortrait(angle: Int) = angle >= 350 || angle >= 0 && 10 >= angle

    private fun isLandscapeLeft(angle: Int) = angle >= 260 && angle <= 280

    private fun isLandscapeRight(angle: Int) = angle in 80..100

  }
}
