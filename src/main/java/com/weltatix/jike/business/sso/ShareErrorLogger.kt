/*
 * Error consumer for the long-click stream: casts the value to Throwable and logs a fixed message.
 */
package com.weltatix.jike.business.sso

import com.weltatix.jike.core.log.Logger
import io.reactivex.functions.Consumer

internal object ShareErrorLogger : Consumer<Any> {
    override fun accept(value: Any) {
        logError(value as Throwable)
    }

    fun logError(error: Throwable) {
        Logger.e("share entry long click error")
    }
}
