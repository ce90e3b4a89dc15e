/*
 * Tells vendor systems apart by comparing the lower-cased Build.MANUFACTURER with fixed names, and
 * for Flyme also by the display string. Every property is read again on each call rather than
 * cached, and getRomName picks the first vendor whose test passes.
 */
package com.weltatix.jike.core.util

import android.os.Build
import java.util.Locale

/**
 * Which vendor system the device runs, told apart by the manufacturer and build strings.
 */
object DeviceRom {

    /**
     * Locale.ROOT keeps the lower-casing independent of the device language; a null manufacturer
     * becomes "", which matches no vendor.
     */
    private val manufacturer: String
        get() = Build.MANUFACTURER.orEmpty().lowercase(Locale.ROOT)

    @JvmStatic
    val isHuawei: Boolean
        get() = manufacturer == "huawei" || manufacturer == "honor"

    @JvmStatic
    val isMiui: Boolean
        get() = manufacturer == "xiaomi"

    @JvmStatic
    val isOppo: Boolean
        get() = manufacturer == "oppo"

    @JvmStatic
    val isVivo: Boolean
        get() = manufacturer == "vivo"

    @JvmStatic
    val isSmartisan: Boolean
        get() = manufacturer == "smartisan"

    /**
     * Meizu devices match by maker; other makers still count as Flyme when the display id mentions
     * it, in any letter case.
     */
    @JvmStatic
    val isFlyme: Boolean
        get() = manufacturer == "meizu" || Build.DISPLAY.orEmpty().contains("Flyme", ignoreCase = true)

    /**
     * The Smartisan YQ60 phone.
     */
    @JvmStatic
    val isYQ60Model: Boolean
        get() = isSmartisan && Build.MODEL.orEmpty().equals("YQ60", ignoreCase = true)

    /**
     * The checks run in this order and the first match wins; a device matching none, e.g. one made
     * by "samsung", is named by its lower-cased manufacturer.
     */
    @JvmStatic
    fun getRomName(): String = when {
        isMiui -> "miui"
        isHuawei -> "emui"
        isFlyme -> "flyme"
        isOppo -> "coloros"
        isVivo -> "funtouch"
        isSmartisan -> "smartisan"
        else -> manufacturer
    }

    /**
     * The rom name with the build's display id, e.g. "miui V12.0.3.0", for debug screens.
     */
    @JvmStatic
    fun getRomInfo(): String = "${getRomName()} ${Build.DISPLAY.orEmpty()}"

    /**
     * Runs the command and returns what it printed to standard output; an error gives its message.
     */
    @JvmStatic
    fun execShellCommand(command: String): String {
        // Standard output is read to its end before waitFor, so the process never blocks on a full
        // pipe; any exception comes back as its toString text instead of being thrown.
        return try {
            val process = Runtime.getRuntime().exec(command)
            val output = process.inputStream.bufferedReader().use { it.readText() }
            process.waitFor()
            output
        } catch (e: Exception) {
            e.toString()
        }
    }
}
