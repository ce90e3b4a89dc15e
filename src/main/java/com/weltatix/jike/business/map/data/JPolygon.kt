/*
 * Holds polygon coordinates as nested lists and turns the first ring into LatLng points.
 */
package com.weltatix.jike.business.map.data

import androidx.annotation.Keep
import com.mapbox.mapboxsdk.geometry.LatLng

@Keep
class JPolygon {
    var type: String = ""
    val coordinates: List<List<List<Double>>> = ArrayList()

    fun latLngs(): List<LatLng> {
        return if (coordinates.isNotEmpty()) {
            val ret = coordinates[0]
            if (ret.isNotEmpty()) {
                // Each pair is read as longitude then latitude; an entry of any other size becomes
                // a default LatLng.
                ret.map { if (it.size == 2) LatLng(it[1], it[0]) else LatLng() }
            } else ArrayList()
        } else ArrayList()
    }

}
