/*
 * Wraps one socket.io client socket for a URI, creating it and binding every lifecycle listener
 * during construction, before connect() is called. Each lifecycle event is logged and forwarded to
 * the matching nullable callback property, which is read when the event fires, so a callback
 * assigned after construction still takes effect. Headers of each transport go to headerListener.
 * observe() turns a named event's JSON string payloads into an RxJava Observable of parsed
 * objects.
 */
package com.weltatix.jike.socket

import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.function.VoidCallback
import com.weltatix.jike.core.json.JsonUtil
import io.reactivex.Observable
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.engineio.client.Transport

open class SocketClient(private val uri: String, private val options: SocketConfig = SocketConfig.create()) {

    var headerListener: HeaderListener? = null
    var connectingCallback: VoidCallback? = null
    var connectCallback: VoidCallback? = null
    var disconnectCallback: ActionCallback<String>? = null
    var connectErrorCallback: ActionCallback<Exception>? = null
    var reconnectingCallback: ActionCallback<Int>? = null
    var reconnectErrorCallback: ActionCallback<Exception>? = null
    var reconnectFailedCallback: VoidCallback? = null
    var errorCallback: ActionCallback<String?>? = null

    /**
     * Binding here rather than in connect() means that repeated connect/disconnect calls reuse the
     * same listeners without registering them twice.
     */
    private val socket: Socket = IO.socket(uri, options.createOptions()).also { bindListeners(it) }

    open fun connect() {
        socket.connect()
    }

    open fun disconnect() {
        socket.disconnect()
    }

    private fun bindListeners(socket: Socket) {
        val manager = socket.io()
        // For each transport the manager reports, that transport's header events are forwarded, so
        // a transport created later also reaches headerListener.
        manager.safeSubscribe("transport", { args ->
            val engine = args[0] as Transport
            RgSocketLog.logInfo("Socket transport type => ${engine.name}")
            engine.safeSubscribe("requestHeaders", {
                // The map is passed on as a mutable map, so the listener can add or change headers
                // on the outgoing request.
                headerListener?.onRequestHeaders(it[0] as MutableMap<kotlin.String, MutableList<kotlin.String>>)
            })
            engine.safeSubscribe("responseHeaders", {
                headerListener?.onResponseHeaders(it[0] as MutableMap<kotlin.String, MutableList<kotlin.String>>)
            })
        })
        socket.safeSubscribe("connecting", {
            RgSocketLog.logInfo("Socket connecting ~")
            connectingCallback?.call()
        })
        socket.safeSubscribe("connect", {
            RgSocketLog.logInfo("Socket connect ~")
            connectCallback?.call()
        })
        socket.safeSubscribe("disconnect", {
            val reason = it[0] as String
            RgSocketLog.logInfo("Socket disconnect ~ reason:$reason")
            disconnectCallback?.call(reason)
        })
        socket.safeSubscribe("connect_error", {
            val reason = it[0] as Exception
            RgSocketLog.logInfo("Socket connect error ~ reason:$reason")
            connectErrorCallback?.call(reason)
        })
        socket.safeSubscribe("reconnecting", {
            // The first argument is the reconnect attempt count, read as an Int.
            val attempts = it[0] as Int
            RgSocketLog.logInfo("Socket reconnecting ~ attempts:$attempts")
            reconnectingCallback?.call(attempts)
        })
        socket.safeSubscribe("reconnect_error", {
            val reason = it[0] as Exception
            RgSocketLog.logInfo("Socket reconnect error ~ reason:$reason")
            reconnectErrorCallback?.call(reason)
        })
        socket.safeSubscribe("reconnect_failed", {
            RgSocketLog.logInfo("Socket reconnect failed ~ attempts too many")
            reconnectFailedCallback?.call()
        })
        socket.safeSubscribe("error", {
            // The payload may be a String or an Exception, and any other type becomes "Unknown";
            // an Exception without a message gives null, which is why errorCallback takes String?.
            val reason = when(it[0]) {
                is String -> it[0] as String
                is Exception -> (it[0] as Exception).message
                else -> "Unknown"
            }
            RgSocketLog.logInfo("Socket failed ~ exception reason:$reason")
            errorCallback?.call(reason)
        })
        // No-op listeners are registered for the heartbeat events.
        socket.on("ping", PingListener.INSTANCE)
        socket.on("pong", PongListener.INSTANCE)
    }

    /**
     * Each subscription registers its own listener and removes it on dispose. The payload is read
     * as a String at index 0; when JsonUtil.fromJson returns null, the message is dropped rather
     * than emitted as an error.
     */
    open fun <T> observe(event: String, cls: Class<T>): Observable<T> {
        return Observable.create { emitter ->
            val listener = socket.safeSubscribe(event, {
                // Events that arrive after disposal but before the listener is removed are
                // ignored.
                if (emitter.isDisposed) {
                    return@safeSubscribe
                }
                val message = it[0] as String
                RgSocketLog.logInfo("Receive [$event] $message")
                val obj = JsonUtil.fromJson(message, cls)
                if (obj != null) {
                    emitter.onNext(obj)
                }
            })
            emitter.setCancellable {
                socket.off(event, ArgsCallback(listener))
            }
        }
    }

}
