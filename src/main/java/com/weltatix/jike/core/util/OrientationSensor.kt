/*
 * Wraps the default accelerometer and converts each reading into a rotation angle from 0 to 359,
 * or -1 when the device is held too flat. Subclasses receive the angle and the raw values through
 * onOrientationChanged, and only when the integer angle changes. enable and disable register the
 * listener at most once. Without an accelerometer, both only log.
 */
package com.weltatix.jike.core.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.weltatix.jike.core.log.Logger
import kotlin.math.atan2

internal abstract class OrientationSensor(context: Context, private val sensorDelay: Int) {
  private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
  private val sensor: Sensor?
  private var listener: SensorEventListener?
  private var isRegistered = false
  /**
   * Starts at -1 so the first reading that gives a real angle is reported.
   */
  private var lastOrientation = -1

  init {
    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    // The listener exists only when an accelerometer is present; enable and disable check the
    // sensor first.
    listener = if (sensor != null) SensorListener() else null
  }

  fun enable() {
    if (sensor == null) {
      Logger.d("Cannot detect sensors. Not enabled")

    } else {
      if (!isRegistered) {
        sensorManager.registerListener(listener, sensor, sensorDelay)
        isRegistered = true
      }
    }
  }

  fun disable() {
    if (sensor == null) {
      Logger.d("Cannot detect sensors. Invalid disable")

    } else {
      if (isRegistered) {
        sensorManager.unregisterListener(listener)
        isRegistered = false
      }

    }
  }

  protected abstract fun onOrientationChanged(angle: Int, rawValues: FloatArray)

  private inner class SensorListener : SensorEventListener {

    override fun onSensorChanged(event: SensorEvent) {
      val values = event.values
      val x = -values[0]
      val y = -values[1]
      val z = -values[2]
      val magnitude = x * x + y * y

      var newOrientation = -1
      // An angle is computed only when x² + y² is at least a quarter of z²; flatter readings keep
      // -1.
      if (magnitude * 4 >= z * z) {
        val oneEightyOverPi = 57.29577957855f
        val angle = atan2((-y).toDouble(), x.toDouble()).toFloat()
        // Example: raw values (0, 9.8, 0) give atan2(9.8, 0) = 90 degrees, so the angle is 0; raw
        // values (9.8, 0, 0) give 180 degrees, so 90 - 180 = -90, which normalizes to 270.
        newOrientation = 90 - Math.round(angle * oneEightyOverPi)

        while (newOrientation >= 360) {
          newOrientation -= 360

        }

        while (newOrientation < 0) {
          newOrientation += 360
        }
      }

      // Repeated readings at the same angle are dropped; this includes repeated -1 readings.
      if (newOrientation != lastOrientation) {
        lastOrientation = newOrientation
        onOrientationChanged(newOrientation, values)
      }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }
  }
}
