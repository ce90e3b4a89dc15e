/*
 * Captures the connection type at construction time: "WIFI" when the shared network service
 * reports Wi-Fi, and "MOBILE" in every other case.
 */
package com.weltatix.jike.network.domain;

import androidx.annotation.Keep;

import com.weltatix.jike.core.ServiceHub;

@Keep
public class DeviceInfo {
    public String networkType;

    public DeviceInfo() {
        if (ServiceHub.getNetworkService().isWifi()) {
            networkType = "WIFI";
        } else {
            networkType = "MOBILE";
        }
    }
}
