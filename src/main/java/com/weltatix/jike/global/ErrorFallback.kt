/*
 * Error consumer that runs the optional callback, then opens the stored URL, whatever the error
 * was.
 */
package com.weltatix.jike.global

import android.content.Context
import io.reactivex.functions.Consumer

class ErrorFallback(private val callback: (() -> Unit)?, private val context: Context, private val url: String?) : Consumer<Any> {

    override fun accept(t: Any) {
        // A value that is not a Throwable makes this cast throw.
        handleError(t as Throwable)
    }

    private fun handleError(t: Throwable) {
        callback?.invoke()
        Navigator.openUrl(context, url)
    }
}
