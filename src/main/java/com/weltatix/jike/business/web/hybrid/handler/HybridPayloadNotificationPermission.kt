/*
 * Describes a notification permission prompt. Only the two button texts are required:
 * TextUtils.isEmpty treats null and "" alike, so either one fails isValid. An empty title only
 * makes hasTitle false.
 */
package com.weltatix.jike.business.web.hybrid.handler

import android.text.TextUtils

import androidx.annotation.Keep

@Keep
class HybridPayloadNotificationPermission {
    var title: String = ""
    var message: String = ""
    var positiveButtonText: String? = null
    var negativeButtonText: String? = null

    fun isValid(): Boolean {
        return (!TextUtils.isEmpty(positiveButtonText))
                && (!TextUtils.isEmpty(negativeButtonText))
    }

    fun hasTitle(): Boolean {
        return title.length > 0
    }
}
