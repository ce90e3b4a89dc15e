/*
 * Exposes an AMap location fix through the LocationProvider.Location interface, reading each value
 * from the wrapped fix on every access.
 */
package com.weltatix.jike.location

import com.amap.api.location.AMapLocation
import com.weltatix.jike.core.contract.LocationProvider

/**
 * amap 的包装类
 *
 */
class AMapLocationInfo(private val location: AMapLocation) : LocationProvider.Location {
    override val city: String
        get() = location.city
    /**
     * Any coordinate type other than WGS84 is reported as GCJ02.
     */
    override val coordType: String
        get() = if (location.coordType == "WGS84") "WGS84" else "GCJ02"
    override val longitude: Double
        get() = location.longitude
    override val latitude: Double
        get() = location.latitude
    override val province: String
        get() = location.province
    /**
     * Text form from the SDK's toStr(1); this property is not part of the interface.
     */
    val addressText: String
        get() = location.toStr(1)
    override val district: String
        get() = location.district
    override val country: String
        get() = location.country
}
