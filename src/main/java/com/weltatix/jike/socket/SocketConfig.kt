/*
 * Holds fixed socket.io client settings and builds a new IO.Options from them on each
 * createOptions call. The options also use the shared WebSocketFactoryHolder instance as their
 * WebSocket factory. All fields are private and nothing here changes them, so every instance from
 * create() yields the same options.
 */
package com.weltatix.jike.socket

import io.socket.client.IO

class SocketConfig private constructor() {

    private var reconnection = false

    private var forceNew = true

    private var multiplex = true

    private var reconnectionAttempts = 100

    private var reconnectionDelay: Long = 1000
    /**
     * Computed once at construction from the delay above: 1000 * 5 = 5000 ms.
     */
    private var reconnectionDelayMax = reconnectionDelay * 5
    private var randomizationFactor = 0.5

    private var timeout: Long = 10000

    fun createOptions(): IO.Options {
        val options = IO.Options()
        options.reconnection = reconnection
        options.forceNew = forceNew
        options.multiplex = multiplex

        options.reconnectionAttempts = reconnectionAttempts
        options.reconnectionDelay = reconnectionDelay
        options.reconnectionDelayMax = reconnectionDelayMax
        options.randomizationFactor = randomizationFactor
        options.timeout = timeout
        options.webSocketFactory = WebSocketFactoryHolder.instance
        return options
    }

    companion object {

        fun create(): SocketConfig = SocketConfig()
    }
}
