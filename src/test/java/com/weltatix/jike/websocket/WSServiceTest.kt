/*
 * Connects WSService to the shared in-process ApiServer and checks that a message the server emits
 * under the "message" event reaches a subscriber as a parsed Hello. The subscription is registered
 * before connect. The test then waits until the server counts a new socket, emits JSON, and waits
 * for onNext to collect the text. waitFor drains the main looper between tries, so work posted to
 * the main thread gets to run.
 */
package com.weltatix.jike.websocket

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.weltatix.jike.apiserver.ApiServer
import com.weltatix.jike.apiserver.routes.SocketRoutes
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.contract.SocketConnection
import com.weltatix.jike.socket.HeaderListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WSServiceTest {

    class Hello {
        var text: String? = null
    }

    private fun waitFor(condition: () -> Boolean) {
        // The check is tried up to 1000 times, 10 ms apart, for about ten seconds of sleeping,
        // before the test fails.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun socketConnectsAndHandsOnTheServersMessage() {
        val server = ApiServer.shared()
        ActivityTracker.install(RuntimeEnvironment.getApplication())
        val service = WSService(object : HeaderListener {
            override fun onResponseHeaders(headers: MutableMap<String, MutableList<String>>) {}
        })
        val received = mutableListOf<String?>()
        // Hello is the type each "message" payload is read into; its text receives the JSON "text"
        // field.
        service.subscribe(SocketConnection.EventSubscription(server.url, "", "message", Hello::class.java,
                onNext = { received += it.text }))
        // sockets of earlier tests may still be open on the shared server
        val before = SocketRoutes.connectedCount(server.state)
        service.connect()
        waitFor { SocketRoutes.connectedCount(server.state) > before }

        // The payload is one JSON object, so received should hold exactly "hi".
        SocketRoutes.emit(server.state, "message", """{"text":"hi"}""")
        waitFor { received.isNotEmpty() }
        assertEquals(listOf<String?>("hi"), received)
        service.disconnect()
    }
}
