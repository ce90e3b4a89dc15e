/*
 * Holds a list of JFeature items, empty unless one is set.
 */
package com.weltatix.jike.business.map.data

import androidx.annotation.Keep

@Keep
class JFeatureCollection {

    var type: String = ""
    var features: List<JFeature> = ArrayList()

}
