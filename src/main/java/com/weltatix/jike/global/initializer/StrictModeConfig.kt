/*
 * Turns on StrictMode VM and thread policies in debug builds only, adding checks as far as the
 * running Android version allows.
 */
package com.weltatix.jike.global.initializer

import android.os.StrictMode
import com.weltatix.jike.core.util.AndroidVersion

object StrictModeConfig {

    /**
     * 启用 strict mode
     */
    @JvmStatic
    fun enable(isDebugBuild: Boolean) {
        if (!isDebugBuild) {
            return
        }

        val builder = StrictMode.VmPolicy.Builder()
        builder.detectLeakedRegistrationObjects().detectLeakedSqlLiteObjects()
        if (AndroidVersion.isAtLeastN()) {
            builder.detectFileUriExposure()
        }
        if (AndroidVersion.isAtLeastO()) {
            builder.detectContentUriWithoutPermission()
        }
        if (AndroidVersion.isAtLeastP()) {
            builder.detectNonSdkApiUsage()
            // The permit call clears the detection enabled just above, so non-SDK API use is not
            // reported.
            builder.permitNonSdkApiUsage()
        }
        // Any VM violation is logged and then kills the process.
        StrictMode.setVmPolicy(builder.penaltyLog().penaltyDeath().build())

        val threadBuilder = StrictMode.ThreadPolicy.Builder()
        threadBuilder.detectNetwork().detectCustomSlowCalls()
        if (AndroidVersion.isAtLeastM()) {
            threadBuilder.detectResourceMismatches()
        }
        // Thread violations, such as network access on this thread, are logged and shown as a
        // dialog without killing the app.
        StrictMode.setThreadPolicy(threadBuilder.penaltyLog().penaltyDialog().build())
    }
}
