/*
 * Holds a GeoJSON-style feature whose geometry is read as a polygon, with raw JSON properties.
 */
package com.weltatix.jike.business.map.data

import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
class Envelope {

    var type: String = ""
    var geometry: JPolygon? = null
    var properties: JsonObject? = null
}
