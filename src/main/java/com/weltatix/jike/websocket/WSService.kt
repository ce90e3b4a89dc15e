/*
 * Keeps one SocketClient per key, creating it when the first subscription for that key arrives,
 * and uses the key as the socket url. Activity visibility drives the connections: onForeground
 * connects every socket and onBackground disconnects them. Each client's lifecycle callbacks push
 * connection states into that key's BehaviorSubject. Subscriptions observe typed events on the
 * main thread, either through a guarded onNext callback or by handing the observable to onEmitter.
 */
package com.weltatix.jike.websocket

import android.app.Activity
import android.content.Intent
import com.weltatix.jike.core.activity.ActivityCallbacks
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.contract.SocketConnection
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.function.VoidCallback
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.MapUtil
import com.weltatix.jike.socket.HeaderListener
import com.weltatix.jike.socket.SocketClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.LinkedHashMap

class WSService(private val headerHandler: HeaderListener) : ActivityCallbacks, SocketConnection {

    private val sockets: MutableMap<String, SocketClient> = LinkedHashMap()
    /**
     * Set only by the visibility callbacks; createSocket reads it, so a socket created while in
     * background waits for the next onForeground.
     */
    private var resumed: Boolean = false
    /**
     * One BehaviorSubject per key, so anyone subscribing to a key's state first gets its most
     * recent value.
     */
    private val subjects: Map<String, Subject<SocketConnection.ConnectionState>> =
            MapUtil.newDefaultValueMap { BehaviorSubject.create<SocketConnection.ConnectionState>() }

    init {
        // Registering here means visibility changes reach this instance as soon as it is
        // constructed.
        ActivityTracker.instance.addCallbacks(this)
    }

    fun connectAll() {
        logMessage("connect ~")
        sockets
                .values
                .forEach { it.connect() }
    }

    fun disconnectAll() {
        logMessage("disconnect ~")
        sockets
                .values
                .forEach { it.disconnect() }
    }

    /**
     * Acts as a restart: existing sockets are disconnected and reconnected, stay in the map, and
     * resumed is left unchanged.
     */
    override fun connect() {
        disconnectAll()
        connectAll()
    }

    /**
     * Unlike disconnectAll, this empties the map, so the next subscribe builds fresh clients; the
     * state subjects are kept.
     */
    override fun disconnect() {
        logMessage("reset ~")
        disconnectAll()
        sockets.clear()
    }

    override fun <T : Any?> subscribe(subscription: SocketConnection.EventSubscription<T>) {
        logMessage("Register: ${subscription.key} ${subscription.event}")
        val observable = getSocket(subscription.key)
                .observe(subscription.event, subscription.type)
                .observeOn(AndroidSchedulers.mainThread())
        // onNext wins when both are set; exceptions it throws are logged here instead of reaching
        // the Rx stream.
        if (subscription.onNext != null) {
            subscription.onNext?.let {
                observable.subscribe { data: T ->
                    try {
                        it.invoke(data)
                    } catch (e: Exception) {
                        logMessage("register callback error: $e")
                        Logger.withTag("WSService").logThrowable(e)
                    }
                }
            }

        } else {
            subscription.onEmitter?.invoke(observable)
        }
    }

    /**
     * Two subscriptions with the same key share one client; only the first call creates it.
     */
    private fun getSocket(key: String): SocketClient {
        var socket: SocketClient? = sockets[key]
        if (null == socket) {
            socket = createSocket(key)
            sockets.put(key, socket)
        }
        return socket
    }

    private fun createSocket(url: String): SocketClient {
        logMessage("Create socket: $url")
        val socket = SocketClient(url)
        socket.headerListener = headerHandler
        // Each callback captures url, the same string used as the map key, so states go to that
        // key's subject.
        socket.connectingCallback = VoidCallback { emitState(url, SocketConnection.ConnectionState.CONNECTING) }
        socket.connectCallback = VoidCallback { emitState(url, SocketConnection.ConnectionState.CONNECTED) }
        socket.disconnectCallback = ActionCallback { emitState(url, SocketConnection.ConnectionState.DISCONNECTED) }
        socket.reconnectingCallback = ActionCallback { emitState(url, SocketConnection.ConnectionState.RECONNECTING) }
        // Connect right away only while an activity is in the foreground.
        if (resumed) {
            socket.connect()
        }
        return socket
    }

    private fun emitState(key: String, state: SocketConnection.ConnectionState) {
        subjects[key]!!.onNext(state)
    }

    private fun logMessage(msg: String) {
        Logger.withTag("WSService").info(msg)
    }

    override fun onForeground(activity: Activity, intent: Intent) {
        resumed = true
        connectAll()
    }

    override fun onBackground(activity: Activity, intent: Intent) {
        resumed = false
        disconnectAll()
    }

    companion object
}
