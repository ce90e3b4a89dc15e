/*
 * Holds a feature with raw JSON geometry and properties and turns it into a Mapbox Feature with
 * Point geometry.
 */
package com.weltatix.jike.business.map.data

import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point

@Keep
class JFeature {

    var type: String = ""
    var properties: JsonObject? = null
    var geometry: JsonObject? = null

    fun toFeature(): Feature {
        // A null geometry is passed on as an empty string.
        return Feature.fromGeometry(Point.fromJson(geometry?.toString() ?: ""), properties)
    }
}
