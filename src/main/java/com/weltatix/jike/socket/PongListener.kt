/*
 * A shared listener that ignores "pong" events; SocketClient registers INSTANCE on its socket.
 */
package com.weltatix.jike.socket

import io.socket.emitter.Emitter

internal class PongListener : Emitter.Listener {

    companion object {
        val INSTANCE = PongListener()
    }

    override fun call(vararg args: Any?) {
        // do nothing
    }
}
