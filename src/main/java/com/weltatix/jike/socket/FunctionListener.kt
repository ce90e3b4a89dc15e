/*
 * Adapts a Kotlin function to a socket.io Emitter.Listener, passing the received arguments on
 * through an unchecked cast to Array<Any>.
 */
package com.weltatix.jike.socket

import io.socket.emitter.Emitter

internal class FunctionListener(private val function: (args: Array<Any>) -> Unit): Emitter.Listener {

    override fun call(vararg args: Any?) {
        @Suppress("UNCHECKED_CAST")
        function.invoke(args as Array<Any>)
    }
}
