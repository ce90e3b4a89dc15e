/*
 * isWifi reads ServiceHub.networkService.isWifi fresh on every call.
 */
package com.weltatix.jike.video

import com.weltatix.jike.core.ServiceHub

object VideoNetworkHelper {

    /**
     * True on wifi (the network service's offline flag is the wifi state).
     */
    @JvmStatic
    fun isWifi(): Boolean = ServiceHub.networkService.isWifi
}
