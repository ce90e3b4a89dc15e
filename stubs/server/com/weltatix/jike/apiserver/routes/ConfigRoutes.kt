package com.weltatix.jike.apiserver.routes

import com.weltatix.jike.apiserver.Reply
import com.weltatix.jike.apiserver.RouteModule
import com.weltatix.jike.apiserver.RouteTable
import com.weltatix.jike.apiserver.ServerState

/**
 * What the app asks at start: config values (/configs/appGet; the search suggestions come from the
 * topics), the dynamic-config patch and the web pages it names, the upgrade check and the heartbeat.
 */
object ConfigRoutes : RouteModule {

    /** The dynamic config the server holds, and the release it offers (none by default). */
    class ConfigState {
        /** newer than the bundled manifest's "1", so the app merges the patch */
        var manifestVersion = "2"
        /** merged by the app into its DcConfig base */
        var manifestPatch: Map<String, Any?> = emptyMap()
        var release: Map<String, Any?>? = null
        val heartbeats = HashMap<String, Long>()
    }

    fun of(state: ServerState) = state.ext(ConfigState::class.java) { ConfigState() }

    override fun register(routes: RouteTable) {
        routes.open("/configs/appGet") { call ->
            val keys = call.json("keys")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
                    ?: call.str("keys")?.removeSurrounding("[", "]")?.split(",")?.map { it.trim() }
                    ?: emptyList()
            val data = call.state.locked {
                val all = mapOf("searchSuggestionWords" to searchSuggestionWords(this)) + configs
                keys.filter { all.containsKey(it) }.associateWith { all[it] }
            }
            Reply.success("data" to data)
        }
        routes.open("/manifests/getPatch") { call ->
            val config = of(call.state)
            val current = call.state.locked { config.manifestVersion }
            // a client on the current version gets no patch; the page addresses name this server's pages, as the app reached it
            val pageUrls = mapOf("pageUrls" to PAGES.associateWith { "${call.request.requestUrl!!.scheme}://${call.header("Host")}/pages/$it" })
            Reply.ok(linkedMapOf("_version" to current,
                    "patch" to (pageUrls + call.state.locked { config.manifestPatch }).takeIf { call.str("version") != current }))
        }
        for (key in PAGES) {
            routes.open("/pages/$key") { Reply.file("<html><body><h1>$key</h1></body></html>".toByteArray(), "text/html; charset=utf-8") }
        }
        routes.open("/settings/checkUpdate") { call ->
            val release = call.state.locked { of(this).release }
            val available = release?.get("availableVersion") as String?
            val installed = call.header("App-Version") ?: ""
            val newer = available != null && compareVersions(available, installed) > 0
            Reply.ok(if (newer) linkedMapOf<String, Any?>("hasUpdate" to true).apply { putAll(release!!) } else mapOf("hasUpdate" to false))
        }
        routes.user("/heartbeat") { call ->
            call.state.locked { of(this).heartbeats[call.me.username] = System.currentTimeMillis() }
            Reply.success()
        }
    }

    /** The keys of the manifest's pageUrls that the app reads, each a page of this server. */
    private val PAGES = listOf("privacyPolicy", "appAgreement", "askFaq", "helpFaq", "authenticationNotice",
            "myUserFeedback", "mainUserFeedback", "searchResultFeedBack")

    /** The search start page's suggested words: the most joined topics, each opening its page. */
    private fun searchSuggestionWords(state: ServerState) = mapOf("topic" to state.topics.values.sortedByDescending { it.subscribers.size }
            .take(10).map { mapOf("word" to it.content, "type" to "NORMAL", "link" to "jike://page.jk/topic/${it.id}") })

    /** "8.1.0" against "8.0.12", number by number. */
    fun compareVersions(a: String, b: String): Int {
        val x = a.split(".").map { it.toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) return d
        }
        return 0
    }
}
