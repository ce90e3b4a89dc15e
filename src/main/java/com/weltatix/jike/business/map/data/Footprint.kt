/*
 * Groups a center point feature, a polygon envelope and a feature collection.
 */
package com.weltatix.jike.business.map.data

import androidx.annotation.Keep

@Keep
class Footprint {

    var center: JFeature? = null
    var envelope: Envelope? = null
    var featureCollection: JFeatureCollection? = null
}
