package com.weltatix.jike.business.web.hybrid.handler

import androidx.annotation.Keep

/**
 * An alert the page asks the app to show; it needs both button texts.
 */
@Keep
class HybridPayloadAlert(
        var title: String? = null,
        var message: String? = null,
        var imageUrl: String? = null,
        var positiveButtonText: String? = null,
        var negativeButtonText: String? = null
) {
    fun isValid(): Boolean = !positiveButtonText.isNullOrEmpty() && !negativeButtonText.isNullOrEmpty()
}
