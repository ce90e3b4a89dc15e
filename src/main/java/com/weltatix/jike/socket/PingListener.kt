/*
 * A shared listener that ignores "ping" events; SocketClient registers INSTANCE on its socket.
 */
package com.weltatix.jike.socket

import io.socket.emitter.Emitter

internal class PingListener : Emitter.Listener {

    companion object {
        val INSTANCE = PingListener()
    }

    override fun call(vararg args: Any?) {
        // do nothing
    }
}
