/*
 * Adapts a lambda to Emitter.Listener, passing the event's arguments through as an array.
 */
package com.weltatix.jike.socket

import io.socket.emitter.Emitter

internal data class ArgsCallback(private val handler: (args: Array<out Any?>) -> Unit) : Emitter.Listener {
    override fun call(vararg os: Any?) {
        handler(os)
    }
}
