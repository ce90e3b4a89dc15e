/*
 * Compares the device's SDK level with a given level, either as a minimum or as an exact match,
 * plus fixed-level shortcuts.
 */
package com.weltatix.jike.core.util

import android.os.Build

object AndroidVersion {

    @JvmStatic
    fun isAtLeast(sdk: Int) = Build.VERSION.SDK_INT >= sdk

    @JvmStatic
    fun isSdk(sdk: Int) = Build.VERSION.SDK_INT == sdk

    @JvmStatic
    fun isAtLeastM() = isAtLeast(23)

    @JvmStatic
    fun isAtLeastN() = isAtLeast(24)

    @JvmStatic
    fun isAtLeastO() = isAtLeast(26)

    @JvmStatic
    fun isAtLeastP() = isAtLeast(28)
}
