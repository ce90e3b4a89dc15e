/*
 * Adjusts windows for display cutouts. applyCutout does nothing on tablets, and when
 * DeviceRom.isMiui is true it calls the window's addExtraFlags through reflection. isCutoutBlocked
 * is true only for a non-tablet whose model is in a fixed list.
 */
package com.weltatix.jike.helper

import android.os.Build
import android.view.Window
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.DeviceRom
import com.weltatix.jike.core.util.DeviceUtil
import org.joor.Reflect

object CutoutHelper {

    @JvmStatic
    fun applyCutout(window: Window) {
        if (DeviceUtil.isTablet) return

        if (DeviceRom.isMiui) {
            addXiaomiExtraFlags(window)
        }
    }

    private fun addXiaomiExtraFlags(window: Window) {
        try {
            // The method is looked up by name with jOOR, so where it is absent the call throws and
            // the failure is only logged.
            Reflect.on(window).call("addExtraFlags", 0x100 or 0x200)
        } catch (e: Exception) {
            Logger.e("Xiaomi fullscreen cutout fail! addExtraFlags not found")
        }
    }

    @JvmStatic
    fun isCutoutBlocked(): Boolean {
        return !DeviceUtil.isTablet && Build.MODEL in arrayOf("ONEPLUS A6000", "Lenovo L78011")
    }
}
