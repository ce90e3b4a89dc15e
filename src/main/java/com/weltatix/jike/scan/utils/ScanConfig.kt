/*
 * Scan settings: constant flags and capture size, an in-memory debug flag, and a zxing debug flag
 * kept in the store service.
 */
package com.weltatix.jike.scan.utils

import com.weltatix.jike.core.ServiceHub

object ScanConfig {

    /**
     * is enabled to scan qr-code
     */
    val scanEnabled = false

    val width = 1280
    val height = 960

    var scanDebug = false

    /**
     * Not cached: each read and write goes to the store under one key.
     */
    @JvmStatic
    var isDebugZxingInfo: Boolean
        get() = ServiceHub.storeService.getOrDefault("enable_debug_zxing_info", false)
        set(value) = ServiceHub.getStoreService().put("enable_debug_zxing_info", value)

}
