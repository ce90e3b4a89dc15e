/*
 * Produces short vibrations and haptic feedback. vibrate picks the vibrator API by SDK level
 * through AndroidVersion. vibrateFeedback prefers the view's haptic feedback and falls back to a
 * 30 ms vibration.
 */
package com.weltatix.jike.core.util

import android.Manifest
import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.annotation.RequiresPermission

object VibrateUtil {
    @RequiresPermission(Manifest.permission.VIBRATE)
    fun vibrate(context: Context, duration: Long) {
        val vb = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // From SDK 26, a one-shot effect at the default amplitude is used; older devices use the
        // duration-only call.
        if (AndroidVersion.isAtLeastO()) {
            vb.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))

        } else {
            vb.vibrate(duration)
        }
    }

    fun vibrateFeedback(view: View) {

        // The flags make the haptic feedback play even when the global or the view setting
        // disables it; the fallback vibration needs the VIBRATE permission.
        if (view.isHapticFeedbackEnabled) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING or
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING)

        } else
            vibrate(view.context, 30)
    }
}
