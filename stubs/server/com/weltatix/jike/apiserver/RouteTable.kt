package com.weltatix.jike.apiserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.mockwebserver.RecordedRequest
import okio.GzipSource
import okio.buffer
import java.io.File
import java.net.JarURLConnection
import java.net.URLDecoder

/**
 * One file of routes. Every class of the package `com.weltatix.jike.apiserver.routes` that
 * implements it (a Kotlin `object` or a class with a no-argument constructor) is found and
 * registered when an [ApiServer] starts: a part adds its paths by adding such a file.
 */
interface RouteModule {
    fun register(routes: RouteTable)
}

/** One request as a route sees it: its parameters (query and JSON body together) and its caller. */
class Call(
        val request: RecordedRequest,
        /** the path without the API version prefix, e.g. "/users/profile" */
        val path: String,
        val state: ServerState,
        val params: JsonObject,
        /** the user of the request's live access token, if any */
        val user: ServerState.User?) {

    /** The caller of a route registered with [RouteTable.user]: never null there. */
    val me: ServerState.User get() = user ?: throw IllegalStateException("route needs a user")

    fun has(key: String) = params.has(key) && !params.get(key).isJsonNull

    fun json(key: String): JsonElement? = params.get(key)?.takeUnless { it.isJsonNull }

    fun str(key: String): String? = json(key)?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

    fun int(key: String): Int? = str(key)?.toDoubleOrNull()?.toInt()

    fun long(key: String): Long? = str(key)?.toDoubleOrNull()?.toLong()

    fun bool(key: String): Boolean? = str(key)?.toBoolean()

    fun header(name: String): String? = request.getHeader(name)

    /** A required parameter; a missing one answers 400. */
    fun need(key: String): String = str(key)?.takeIf { it.isNotEmpty() } ?: throw Reply.Failure(Reply.error(400, "缺少参数 $key"))
}

/** What a route answers: a status, a JSON body (any value Gson can write) and extra headers. */
class Reply(val code: Int, val body: Any?, val headers: Map<String, String> = emptyMap(), val rawBody: String? = null,
            val bytes: ByteArray? = null) {

    /** Thrown by a route to answer at once, e.g. from [Call.need]. */
    class Failure(val reply: Reply) : RuntimeException()

    fun withHeaders(vararg pairs: Pair<String, String>) = Reply(code, body, headers + pairs, rawBody, bytes)

    companion object {
        fun ok(body: Any?) = Reply(200, body)

        /** {"success": true} plus the given fields. */
        fun success(vararg fields: Pair<String, Any?>) = Reply(200, linkedMapOf<String, Any?>("success" to true).apply { putAll(fields) })

        /** A failure in the server's error shape: {"success": false, "error": ..., "code": ...}. */
        fun error(code: Int, message: String, errorCode: String? = null) =
                Reply(code, linkedMapOf("success" to false, "error" to message, "code" to errorCode))

        fun text(code: Int, text: String) = Reply(code, null, rawBody = text)

        /** A file's bytes, e.g. a picture. */
        fun file(bytes: ByteArray, type: String) = Reply(200, null, mapOf("Content-Type" to type), bytes = bytes)
    }
}

/**
 * The paths the server answers. Paths are written as the app names them in model/api, without the
 * "/1.0" version prefix that ApiUrl adds.
 */
class RouteTable {

    class Route(val path: String, val needsUser: Boolean, val handler: (Call) -> Reply)

    private val routes = LinkedHashMap<String, Route>()

    /** A path anyone may call. */
    fun open(path: String, handler: (Call) -> Reply) = add(Route(path, false, handler))

    /** A path that needs a live access token; without one it answers 401. */
    fun user(path: String, handler: (Call) -> Reply) = add(Route(path, true, handler))

    /** The route of [path]: its own, else one registered for a folder of it, the folder's path and "/" and "*". */
    operator fun get(path: String): Route? = routes[path]
            ?: routes.values.firstOrNull { it.path.endsWith("/*") && path.startsWith(it.path.dropLast(1)) }

    val paths: Set<String> get() = routes.keys

    private fun add(route: Route) {
        check(routes.put(route.path, route) == null) { "route ${route.path} registered twice" }
    }

    companion object {
        const val PACKAGE = "com.weltatix.jike.apiserver.routes"

        val gson: Gson = GsonBuilder().create()

        /** A table with every [RouteModule] of [PACKAGE] registered. */
        fun load(): RouteTable {
            val table = RouteTable()
            for (name in classNames()) {
                val cls = Class.forName(name)
                if (!RouteModule::class.java.isAssignableFrom(cls) || cls.isInterface) continue
                val module = try {
                    cls.getField("INSTANCE").get(null)
                } catch (e: NoSuchFieldException) {
                    cls.getDeclaredConstructor().newInstance()
                } as RouteModule
                module.register(table)
            }
            return table
        }

        private fun classNames(): List<String> {
            val dir = PACKAGE.replace('.', '/')
            val names = sortedSetOf<String>()
            val loader = RouteTable::class.java.classLoader
            for (url in loader.getResources(dir)) {
                when (url.protocol) {
                    "file" -> File(URLDecoder.decode(url.path, "UTF-8")).list()?.forEach {
                        if (it.endsWith(".class") && '$' !in it) names += "$PACKAGE.${it.removeSuffix(".class")}"
                    }
                    "jar" -> (url.openConnection() as JarURLConnection).jarFile.entries().asSequence()
                            .map { it.name }
                            .filter { it.startsWith("$dir/") && it.endsWith(".class") && '$' !in it && it.count { c -> c == '/' } == dir.count { c -> c == '/' } + 1 }
                            .forEach { names += it.removeSuffix(".class").replace('/', '.') }
                }
            }
            return names.toList()
        }

        /** Query parameters and the fields of a JSON object body, the body winning. */
        fun params(request: RecordedRequest): JsonObject {
            val params = JsonObject()
            request.requestUrl?.let { url ->
                for (name in url.queryParameterNames) params.add(name, url.queryParameter(name)?.let { JsonPrimitive(it) } ?: JsonNull.INSTANCE)
            }
            val type = request.getHeader("Content-Type") ?: ""
            if (request.bodySize > 0 && type.contains("json")) {
                val body = try {
                    val raw = request.body.clone()
                    // the app may send its JSON body gzip-compressed (RequestBuilder.compressBody)
                    val text = if (request.getHeader("Content-Encoding") == "gzip") GzipSource(raw).buffer().readUtf8() else raw.readUtf8()
                    JsonParser.parseString(text)
                } catch (e: Exception) {
                    null
                }
                if (body != null && body.isJsonObject) body.asJsonObject.entrySet().forEach { (k, v) -> params.add(k, v) }
            }
            return params
        }
    }
}
