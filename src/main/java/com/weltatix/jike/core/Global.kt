package com.weltatix.jike.core

import android.app.Application
import android.content.Context
import com.weltatix.jike.core.contract.PermissionRequester

/**
 * ServiceHub's members under the holder name some callers use: context and application are the
 * app, permissionService is ServiceHub's.
 */
object Global {
    @JvmStatic
    val context: Context
        get() = ServiceHub.application

    @JvmStatic
    val application: Application
        get() = ServiceHub.application

    @JvmStatic
    val permissionService: PermissionRequester
        get() = ServiceHub.permissionService
}
