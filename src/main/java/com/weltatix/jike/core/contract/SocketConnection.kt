/*
 * A socket contract whose connect, subscribe and disconnect default to doing nothing, so
 * SocketConnectionImpl, which overrides none of them, performs no socket work. EventSubscription
 * carries the target and the payload class.
 */
package com.weltatix.jike.core.contract

interface SocketConnection : Component {
    fun connect() {}
    fun <T> subscribe(subscription: EventSubscription<T>) {
    }
    fun disconnect() {
    }

    class EventSubscription<T>(val url: String,
                               val nsp: String,
                               val event: String,
                               val type: Class<T>,
                               val onNext: ((T) -> Unit)? = null,
                               val onEmitter: ((io.reactivex.Observable<T>) -> Unit)? = null) {
        /**
         * Joins url and nsp directly, so url "u" with nsp "/n" gives "u/n"; event is not part of
         * the key.
         */
        val key: String = url + nsp
    }

    enum class ConnectionState {
        CONNECTING, CONNECTED, DISCONNECTED, RECONNECTING
    }

    class SocketConnectionImpl : SocketConnection
}
