package com.weltatix.jike.apiserver.routes

import com.weltatix.jike.apiserver.Call
import com.weltatix.jike.apiserver.Reply
import com.weltatix.jike.apiserver.RouteModule
import com.weltatix.jike.apiserver.RouteTable
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.Views

/**
 * The topic page (people part): a topic and its detail (tabs, involved users), joining and
 * leaving it and its push notifications, similar topics, the user's topic list, the topics a user
 * pinned to the top (shortcuts), and the posts of a topic tab. Answers come from the server's
 * topics, posts and subscribers.
 */
object TopicRoutes : RouteModule {

    /** username to the ids of the topics it pinned, in pinning order */
    class Toppings : HashMap<String, MutableList<String>>()

    /** topic id to the subscribers that turned its push notifications on */
    class Pushes : HashMap<String, MutableSet<String>>()

    private fun pushers(state: ServerState, t: ServerState.Topic) = state.ext(Pushes::class.java) { Pushes() }.getOrPut(t.id) { LinkedHashSet() }

    /** A topic as its page shows it: custom when a user created it, and status 2 while the viewer gets its pushes. */
    private fun view(call: Call, t: ServerState.Topic): Map<String, Any?> = call.state.locked {
        val custom = PeopleRoutes.peopleState(this).createdTopics.values.any { t.id in it }
        Views.topic(this, t, call.me.username) + mapOf("topicType" to if (custom) "CUSTOM" else "OFFICIAL") +
                (if (call.me.username in pushers(this, t)) mapOf("subscribedStatusRawValue" to 2) else emptyMap())
    }

    private const val TOPPING_LIMIT = 8

    /** The tabs of a topic page: type (sent back in the feed path), name, and the page kind. */
    val TABS = listOf(mapOf("type" to "square", "name" to "广场", "viewType" to "FEED"),
            mapOf("type" to "latest", "name" to "最新", "viewType" to "FEED"))

    private fun topic(call: Call, key: String = "id"): ServerState.Topic =
            call.state.locked { topics[call.need(key)] } ?: throw Reply.Failure(Reply.error(404, "圈子不存在"))

    private fun detail(call: Call, t: ServerState.Topic): Map<String, Any?> {
        val users = call.state.locked { t.subscribers.take(3).mapNotNull { users[it] } }
        return view(call, t) + mapOf(
                "tabs" to TABS, "entryTab" to TABS[0]["type"],
                "involvedUsers" to mapOf("users" to users.map { Views.user(call.state, it, call.me.username) },
                        "totalCount" to t.subscribers.size))
    }

    override fun register(routes: RouteTable) {
        routes.user("/topics/get") { call -> Reply.ok(mapOf("success" to true, "data" to view(call, topic(call)))) }
        routes.user("/topics/getDetail") { call -> Reply.ok(mapOf("success" to true, "data" to detail(call, topic(call)))) }
        routes.user("/users/topics/changeSubscriptionStatus") { call ->
            val t = topic(call, "topicObjectId")
            val on = call.bool("subscribed") ?: fail("缺少参数 subscribed")
            val push = on && call.bool("push") == true
            call.state.locked {
                if (on) t.subscribers += call.me.username else t.subscribers -= call.me.username
                if (push) pushers(this, t) += call.me.username else pushers(this, t) -= call.me.username
            }
            Reply.success()
        }
        routes.user("/topics/listSimilarTopics") { call ->
            val t = topic(call)
            val others = call.state.locked { topics.values.filter { it !== t && it.id != call.str("excluded") } }
            Reply.ok(mapOf("success" to true, "data" to others.take(call.int("count") ?: 1).map { Views.topic(call.state, it, call.me.username) }))
        }
        routes.user("/topics/listInvolvedUsers") { call ->
            val t = topic(call, "topicId")
            val users = call.state.locked { t.subscribers.mapNotNull { users[it] } }
            Reply.ok(Views.page(users, call.str("loadMoreKey"), { it.username }) { Views.user(call.state, it, call.me.username) })
        }
        routes.user("/users/topics/list") { call ->
            val me = call.me.username
            val ids = call.json("topicIds")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
            val list = call.state.locked { topics.values.filter { if (ids != null) it.id in ids else me in it.subscribers } }
            val from = call.int("skip") ?: 0
            Reply.ok(mapOf("success" to true, "data" to list.drop(from).take(call.int("limit") ?: list.size).map { Views.topic(call.state, it, me) }))
        }
        routes.user("/shortcuts/listTopping") { call ->
            val pinned = call.state.locked {
                ext(Toppings::class.java) { Toppings() }[call.me.username].orEmpty().mapNotNull { topics[it] }
            }
            Reply.ok(mapOf("success" to true, "data" to mapOf("limit" to TOPPING_LIMIT, "count" to pinned.size,
                    "shortcuts" to pinned.map { Views.topic(call.state, it, call.me.username) + ("unreadCount" to 0) })))
        }
        for (on in listOf(true, false)) {
            routes.user(if (on) "/shortcuts/management/topic/add" else "/shortcuts/management/topic/remove") { call ->
                val t = topic(call)
                call.state.locked {
                    val pinned = ext(Toppings::class.java) { Toppings() }.getOrPut(call.me.username) { ArrayList() }
                    if (on && t.id !in pinned && pinned.size >= TOPPING_LIMIT) fail("最多置顶${TOPPING_LIMIT}个圈子")
                    pinned -= t.id
                    if (on) pinned += t.id
                }
                Reply.success()
            }
        }
        for (tab in TABS) {
            routes.user("/topics/tabs/${tab["type"]}/feed") { call ->
                val t = topic(call, "topicId")
                val posts = call.state.postsNewestFirst { it.topicId == t.id }
                Reply.ok(Views.page(posts, call.str("loadMoreKey"), { it.id }) { Views.post(call.state, it, call.me.username) })
            }
        }
    }

    private fun fail(message: String): Nothing = throw Reply.Failure(Reply.error(400, message))
}
