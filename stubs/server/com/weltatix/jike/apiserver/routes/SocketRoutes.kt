/*
 * Serves socket.io over engine.io 3 long polling with a packet queue per session; unlike
 * engine.io, which closes a session missing its ping within pingInterval plus pingTimeout,
 * sessions here never expire.
 */
package com.weltatix.jike.apiserver.routes

import com.weltatix.jike.apiserver.Reply
import com.weltatix.jike.apiserver.RouteModule
import com.weltatix.jike.apiserver.RouteTable
import com.weltatix.jike.apiserver.ServerState
import com.google.gson.Gson
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The realtime channel that socket/SocketClient and websocket/WSService connect to: socket.io
 * (protocol 4, as socket.io-client 1.0.0 speaks it) over engine.io 3 long polling at /socket.io/.
 * No websocket upgrade is offered, so the client stays on polling. [emit] sends an event with a
 * string payload to every connected client.
 */
object SocketRoutes : RouteModule {

    class Session(val sid: String) {
        val outbox = LinkedBlockingQueue<String>()
        @Volatile
        var closed = false
    }

    class SocketState {
        val sessions = ConcurrentHashMap<String, Session>()
    }

    /** how long a GET poll waits for packets before answering a noop */
    private const val POLL_WAIT_MS = 1000L
    private val gson = Gson()

    fun of(state: ServerState) = state.ext(SocketState::class.java) { SocketState() }

    /** Clients whose socket.io connection is open. */
    fun connectedCount(state: ServerState) = of(state).sessions.values.count { !it.closed }

    /** Sends the event `["event", payload]` to every connected client. */
    fun emit(state: ServerState, event: String, payload: String) {
        val packet = "42" + gson.toJson(listOf(event, payload))
        of(state).sessions.values.filter { !it.closed }.forEach { it.outbox.add(packet) }
    }

    override fun register(routes: RouteTable) {
        routes.open("/socket.io/") { call ->
            if (call.str("transport") != "polling") {
                return@open Reply.text(400, "{\"code\":0,\"message\":\"Transport unknown\"}")
            }
            val sessions = of(call.state).sessions
            val sid = call.str("sid")
            if (sid == null) {
                // handshake: the engine.io open packet, then the socket.io connect of namespace "/"
                val session = Session(UUID.randomUUID().toString())
                sessions[session.sid] = session
                val open = "0" + gson.toJson(linkedMapOf("sid" to session.sid, "upgrades" to emptyList<String>(),
                        "pingInterval" to 25000, "pingTimeout" to 60000))
                return@open Reply.text(200, encode(listOf(open, "40")))
            }
            val session = sessions[sid] ?: return@open Reply.text(400, "{\"code\":1,\"message\":\"Session ID unknown\"}")
            if (call.request.method == "POST") {
                for (packet in decode(call.request.body.clone().readUtf8())) {
                    when {
                        packet.startsWith("2") -> session.outbox.add("3" + packet.substring(1))
                        packet == "1" || packet.startsWith("41") -> {
                            session.closed = true
                            session.outbox.add("1")
                        }
                    }
                }
                return@open Reply.text(200, "ok")
            }
            // A wait of POLL_WAIT_MS ends in a noop, while engine.io holds a poll open until
            // packets come and sends noop only on upgrade or close.
            val first = session.outbox.poll(POLL_WAIT_MS, TimeUnit.MILLISECONDS)
                    ?: return@open Reply.text(200, encode(listOf("6")))
            val packets = mutableListOf(first)
            session.outbox.drainTo(packets)
            if (session.closed) sessions.remove(sid)
            Reply.text(200, encode(packets))
        }
    }

    /** engine.io 3 text payload: each packet as `<length>:<packet>` */
    private fun encode(packets: List<String>) = packets.joinToString("") { "${it.length}:$it" }

    private fun decode(payload: String): List<String> {
        val packets = mutableListOf<String>()
        var i = 0
        while (i < payload.length) {
            val colon = payload.indexOf(':', i)
            if (colon < 0) break
            val length = payload.substring(i, colon).toIntOrNull() ?: break
            packets += payload.substring(colon + 1, minOf(payload.length, colon + 1 + length))
            i = colon + 1 + length
        }
        return packets
    }
}
