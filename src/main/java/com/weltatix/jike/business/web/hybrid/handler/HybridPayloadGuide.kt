/*
 * Carries a guide state string, which can be compared with the start and completed constants.
 */
package com.weltatix.jike.business.web.hybrid.handler

import androidx.annotation.Keep

@Keep
class HybridPayloadGuide(var state: String? = null) {
    companion object {
        const val STATE_START = "start"
        const val STATE_COMPLETED = "completed"
    }
}
