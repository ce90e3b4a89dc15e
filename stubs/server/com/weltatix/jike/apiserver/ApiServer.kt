package com.weltatix.jike.apiserver

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress

/**
 * Stand-in for the app's API server (the base URL of global/initializer/NetworkInitializer.kt,
 * its unread host and the HTTP DNS that network/dns/OkDns.kt asks): an in-memory server on
 * localhost that keeps its [state] and answers the paths of model/api from it, in the JSON shape
 * of data/server/response. The paths live in route files (see [RouteModule]).
 *
 * The app finds it through one setting, the system property [SETTING] (its base URL): [start]
 * sets it, so an app initialised afterwards talks to this server.
 */
class ApiServer(val state: ServerState = ServerState(), val routes: RouteTable = RouteTable.load()) {

    private val server = MockWebServer()

    /** e.g. "http://127.0.0.1:40123" */
    lateinit var url: String
        private set

    val host: String get() = server.hostName

    /** Starts on a free port of 127.0.0.1 and points the app at this server. */
    fun start(): ApiServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        url = "http://127.0.0.1:${server.port}"
        // the server's own host resolves to itself through its HTTP DNS
        state.locked {
            dnsRecords.putIfAbsent(server.hostName, listOf("127.0.0.1"))
            if (defaultAvatarUrl == null) defaultAvatarUrl = "$url/files/$DEFAULT_AVATAR"
        }
        pointApp()
        return this
    }

    /** Sets [SETTING] to this server (again, e.g. after another server was started). */
    fun pointApp(): ApiServer {
        System.setProperty(SETTING, url)
        return this
    }

    fun shutdown() {
        server.shutdown()
    }

    /** The next request the server received (waits for it), for tests that look at what was sent. */
    fun takeRequest(): RecordedRequest = server.takeRequest()

    val requestCount: Int get() = server.requestCount

    private fun answer(request: RecordedRequest): MockResponse {
        var path = request.requestUrl?.encodedPath ?: "/"
        if (path.startsWith(VERSION_PREFIX + "/")) path = path.substring(VERSION_PREFIX.length)
        val route = routes[path] ?: return respond(Reply.error(404, "no such path $path"))
        val user = state.userOfAccessToken(request.getHeader("x-jike-access-token"))
        if (route.needsUser && user == null) {
            return respond(Reply.error(401, "登录信息已过期"))
        }
        val reply = try {
            route.handler(Call(request, path, state, RouteTable.params(request), user))
        } catch (e: Reply.Failure) {
            e.reply
        } catch (e: Exception) {
            Reply.error(500, e.toString())
        }
        return respond(reply)
    }

    private fun respond(reply: Reply): MockResponse {
        val response = MockResponse().setResponseCode(reply.code)
        reply.headers.forEach { (k, v) -> response.setHeader(k, v) }
        when {
            reply.bytes != null -> response.setBody(Buffer().write(reply.bytes))
            reply.rawBody != null -> response.setHeader("Content-Type", "text/plain; charset=utf-8").setBody(reply.rawBody)
            reply.body != null -> response.setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody(RouteTable.gson.toJson(reply.body))
            else -> response.setBody("")
        }
        return response
    }

    companion object {
        /** The one setting that points the app at a server: its base URL. */
        const val SETTING = "jellow.server"
        const val VERSION_PREFIX = "/1.0"
        /** The file name of the default avatar under /files (FeedPostRoutes serves it). */
        const val DEFAULT_AVATAR = "default-avatar.png"

        @Volatile
        private var shared: ApiServer? = null

        /**
         * One running server for this class loader (a Robolectric sandbox), started on first use,
         * pointed to by [SETTING] after each call. Call it before the app initialises its network
         * (e.g. in @BeforeClass, or before starting the app).
         */
        @JvmStatic
        @Synchronized
        fun shared(): ApiServer = (shared ?: ApiServer().start().also { shared = it }).pointApp()
    }
}
