/*
 * Opens the emitted value as a URL through the navigator's async open, passing the optional
 * callback along.
 */
package com.weltatix.jike.global

import android.content.Context
import io.reactivex.functions.Consumer

class UrlOpener(private val context: Context, private val callback: (() -> Unit)?) : Consumer<Any> {

    override fun accept(t: Any) {
        // The cast throws if the emitted value is not a String.
        openUrl(t as String)
    }

    private fun openUrl(url: String) {
        Navigator.openUrlAsync(context, url, callback)
    }
}
