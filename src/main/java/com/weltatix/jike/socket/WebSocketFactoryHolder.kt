/*
 * Lazily builds a single OkHttpClient on first access, exposed as a WebSocket.Factory with a
 * 15-second write timeout.
 */
package com.weltatix.jike.socket

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.WebSocket

object WebSocketFactoryHolder {

    val instance: WebSocket.Factory by lazy {
        OkHttpClient.Builder().writeTimeout(15, TimeUnit.SECONDS).build()
    }
}
