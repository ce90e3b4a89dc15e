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
 * pinned to the top (shortcuts), the posts of a topic tab (its official messages among them, each
 * with the comments its row shows; the entry tab led by the topic's
 * hashtags; a story tab for a topic with stories), the topic discover page (its categories and
 * their topics, the discover feed and its feedback), disliking a topic and the topics offered
 * for a new post. Answers come from the server's topics, posts and subscribers.
 */
object TopicRoutes : RouteModule {

    /** username to the ids of the topics it pinned, in pinning order */
    class Toppings : HashMap<String, MutableList<String>>()

    /** topic id to the subscribers that turned its push notifications on */
    class Pushes : HashMap<String, MutableSet<String>>()

    /** username to the ids of the topics it said it does not care for (recommendations leave them out) */
    class Dislikes : HashMap<String, MutableSet<String>>()

    /** A category of the topic discover page: its alias (the tab's type), name and topics. */
    class Category(val alias: String, val name: String, val topicIds: MutableList<String> = ArrayList())

    /** The categories of the topic discover page after its first tab, "hot" (every topic, most joined first). */
    class Categories : LinkedHashMap<String, Category>()

    fun categories(state: ServerState) = state.ext(Categories::class.java) { Categories() }

    fun disliked(state: ServerState, username: String) = state.ext(Dislikes::class.java) { Dislikes() }.getOrPut(username) { HashSet() }

    private fun disliked(call: Call) = disliked(call.state, call.me.username)

    /** Topics most joined first, without those the caller disliked. */
    private fun recommended(call: Call): List<ServerState.Topic> = call.state.locked {
        val disliked = disliked(call)
        topics.values.filter { it.id !in disliked }.sortedByDescending { it.subscribers.size }
    }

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

    /** The tab of a topic's stories (FeedPostRoutes answers its feed), shown once the topic has stories. */
    private val STORY_TAB = mapOf("type" to "story", "name" to "日记", "viewType" to "STORY")

    private fun topic(call: Call, key: String = "id"): ServerState.Topic =
            call.state.locked { topics[call.need(key)] } ?: throw Reply.Failure(Reply.error(404, "圈子不存在"))

    private fun detail(call: Call, t: ServerState.Topic): Map<String, Any?> {
        val users = call.state.locked { t.subscribers.take(3).mapNotNull { users[it] } }
        val tabs = if (FeedPostRoutes.topicStories(call.state, t).isEmpty()) TABS else TABS + STORY_TAB
        return view(call, t) + mapOf(
                "tabs" to tabs, "entryTab" to TABS[0]["type"],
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
        routes.user("/topics/discovery/listTabs") { call ->
            val categories = call.state.locked { categories(this).values.map { mapOf("alias" to it.alias, "name" to it.name) } }
            Reply.ok(mapOf("success" to true, "data" to listOf(mapOf("alias" to "hot", "name" to "推荐")) + categories))
        }
        routes.user("/topics/discovery/listTopics") { call ->
            val type = call.need("type")
            val list = if (type == "hot") recommended(call) else call.state.locked {
                (categories(this)[type] ?: fail("没有这个分类")).topicIds.mapNotNull { topics[it] }
            }
            val page = Views.page(list, call.str("loadMoreKey"), { it.id }) { Views.topic(call.state, it, call.me.username) }
            Reply.ok(page + ("count" to list.size))
        }
        routes.user("/topics/dislike") { call ->
            val t = topic(call, "topicId")
            call.state.locked { disliked(call) += t.id }
            Reply.success()
        }
        // the topics offered for a new post: the caller's own first, then the most joined
        routes.user("/topics/listRecommendedTopicsForUserPostV2") { call ->
            val list = recommended(call).sortedBy { call.me.username !in it.subscribers }
            Reply.ok(Views.page(list, call.str("loadMoreKey"), { it.id }) { Views.topic(call.state, it, call.me.username) })
        }
        // the topic discover feed: a card per topic with posts, its latest posts as the news
        routes.user("/topicDiscoveryFeed/list") { call ->
            val cards = recommended(call).mapNotNull { t ->
                call.state.postsNewestFirst { it.topicId == t.id }.takeIf { it.isNotEmpty() }?.let { t to it }
            }
            Reply.ok(Views.page(cards, call.str("loadMoreKey"), { it.first.id }) { (t, posts) -> headline(call, t, posts) })
        }
        routes.user("/topicDiscoveryFeed/feedback") { call ->
            val payload = call.json("payload")?.takeIf { it.isJsonObject }?.asJsonObject ?: fail("缺少参数 payload")
            val t = call.state.locked { topics[payload.get("topicId")?.asString ?: ""] } ?: fail("圈子不存在")
            call.state.locked { disliked(call) += t.id }
            Reply.success()
        }
        for (tab in TABS) {
            routes.user("/topics/tabs/${tab["type"]}/feed") { call ->
                val t = topic(call, "topicId")
                val posts = call.state.postsNewestFirst { it.topicId == t.id }
                // rendered as a post's own page has it (its link, place and video), with the comments its row shows
                val page = Views.page(posts, call.str("loadMoreKey"), { it.id }) {
                    FeedPostRoutes.renderPost(call, it) + ("attachedComments" to ChatRoutes.attachedComments(call.state, it.id, call.me.username))
                }
                // the entry tab's first page starts with the strip of the topic's hashtags, if it has any
                val tags = call.state.locked { FeedPostRoutes.feedState(this).hashtags.values.filter { t.id in it.topicIds } }
                if (tab != TABS[0] || call.str("loadMoreKey") != null || tags.isEmpty()) Reply.ok(page)
                else Reply.ok(page + ("data" to listOf(linkedMapOf("type" to "HASHTAGS", "id" to "hashtags:${t.id}",
                        "hashtags" to tags.map { FeedPostRoutes.renderHashTag(call, it) })) + (page["data"] as List<*>)))
            }
        }
    }

    /** The TopicHeadlineCard shape (data/server/meta/news) of a topic and its latest posts. */
    private fun headline(call: Call, t: ServerState.Topic, posts: List<ServerState.Post>): Map<String, Any?> = call.state.locked {
        linkedMapOf(
                "type" to "TOPIC_DISCOVERY_CARD",
                "id" to t.id,
                "title" to t.content,
                "subtitle" to t.intro,
                "url" to "jike://page.jk/topic/${t.id}",
                "backgroundPicture" to t.pictureUrl?.let { Views.picture(ServerState.Picture(it)) },
                "extraMenu" to mapOf("items" to listOf(mapOf("type" to "FEEDBACK", "title" to "不感兴趣", "payload" to mapOf("topicId" to t.id)))),
                "news" to posts.take(3).map { p ->
                    linkedMapOf("type" to "POST_NEWS", "id" to p.id, "user" to users[p.author]?.let { Views.user(this, it, call.me.username) },
                            "text" to p.content, "url" to "jike://page.jk/originalPost/${p.id}",
                            "picture" to p.pictures.firstOrNull()?.let { Views.picture(it) }, "pictureCount" to p.pictures.size)
                })
    }

    private fun fail(message: String): Nothing = throw Reply.Failure(Reply.error(400, message))
}
