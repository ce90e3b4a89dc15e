/*
 * Deferred call that passes the entry's key to the callback, then runs the optional completion
 * hook.
 */
package com.weltatix.jike.global

class CallbackRunner(private val callback: (String) -> Unit, private val entry: Map.Entry<String, String?>, private val onDone: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        invokeCallback()
    }

    private fun invokeCallback() {
        callback.invoke(entry.key)
        onDone?.invoke()
    }
}
