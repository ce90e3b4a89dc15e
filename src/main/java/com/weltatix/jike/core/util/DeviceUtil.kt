package com.weltatix.jike.core.util

import android.content.res.Configuration
import android.os.Build
import com.weltatix.jike.core.ServiceHub

/**
 * What the running device can do; the plain API level checks are in [AndroidVersion].
 */
object DeviceUtil {

    /**
     * Large and extra-large screens count as tablets.
     */
    @JvmStatic
    val isTablet: Boolean
        get() = (ServiceHub.application.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * TextView.setBreakStrategy exists from API 23, whose default high-quality strategy is the one
     * to replace.
     */
    @JvmStatic
    fun needsBreakStrategy() = AndroidVersion.isAtLeast(Build.VERSION_CODES.M)

    /**
     * The paste-as-plain-text menu action exists from API 23.
     */
    @JvmStatic
    fun shouldPasteAsPlainText() = AndroidVersion.isAtLeast(Build.VERSION_CODES.M)

    /**
     * Below API 21 a content uri handed to another app in an intent's extras is not granted
     * through the intent flags, so it has to be granted explicitly.
     */
    @JvmStatic
    fun needsUriPermissionGrant() = !AndroidVersion.isAtLeast(Build.VERSION_CODES.LOLLIPOP)

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23.
     */
    @JvmStatic
    fun supportsLightStatusBar() = AndroidVersion.isAtLeast(Build.VERSION_CODES.M)

    /**
     * SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists from API 26.
     */
    @JvmStatic
    fun supportsLightNavigationBar() = AndroidVersion.isAtLeast(Build.VERSION_CODES.O)

    /**
     * Quick settings tiles (TileService) exist from API 24.
     */
    @JvmStatic
    fun isTileServiceSupported() = AndroidVersion.isAtLeast(Build.VERSION_CODES.N)
}
