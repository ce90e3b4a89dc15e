/*
 * Read-status settings with defaults 1000, 0.7 and 0.4; validVisibleRatios returns width first and
 * height second.
 */
package com.weltatix.jike.data.server.meta.dynamicconfig

import androidx.annotation.Keep

@Keep
class DcReadStatus {
    var durationThreshold: Long = 1000
    var widthPercentage = 0.7f
    var heightPercentage = 0.4f

    fun validVisibleRatios(): Pair<Float, Float> {
        return widthPercentage to heightPercentage
    }
}
