package com.weltatix.jike.apiserver.routes

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.weltatix.jike.apiserver.Call
import com.weltatix.jike.apiserver.Reply
import com.weltatix.jike.apiserver.RouteModule
import com.weltatix.jike.apiserver.RouteTable
import com.weltatix.jike.apiserver.RouteTable.Companion.gson
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.Views

/**
 * People and search (people part): profile edits (screen name, bio, gender, birthday,
 * relationship, industry, school, preferences), the school / major search, follow / unfollow,
 * block and mute, follower / following / blocked / like lists, visits and avatar greets, find users
 * (suggestions, users related to one, phone contacts), the device info the app saves, the user
 * topic lists, a user's posts, and search (integrated,
 * users, topics, posts, suggestions while typing). Answers come from the server's state and
 * [PeopleState].
 */
object PeopleRoutes : RouteModule {

    class Greet(val from: String, val to: String, var count: Int, var day: Long)

    /** What this file keeps beside the server's users, posts and topics. */
    class PeopleState {
        /** username to the usernames it blocked / muted */
        val blocks = HashMap<String, MutableSet<String>>()
        val mutes = HashMap<String, MutableSet<String>>()
        /** username to (visitor, time) of the visits to its profile, newest last */
        val visits = HashMap<String, MutableList<Pair<String, Long>>>()
        val greets = ArrayList<Greet>()
        /** username to the topic ids it created */
        val createdTopics = HashMap<String, MutableList<String>>()
        /** the school search's catalogue: name to area and type */
        val schools = LinkedHashMap<String, Pair<String, String>>()
        val majors = ArrayList<String>()
        /** the relationship states a user can pick, by id */
        val relationshipStates = linkedMapOf("SINGLE" to "单身", "IN_LOVE" to "恋爱中", "MARRIED" to "已婚", "SECRET" to "保密")
        /** username to the music card's play count */
        val musicPlays = HashMap<String, Int>()
        /** the keywords searched, newest last */
        val searches = ArrayList<String>()
        /** username ("" before login) to what its device told of itself (ids, place, time zone) */
        val devices = HashMap<String, MutableMap<String, Any?>>()
    }

    fun peopleState(state: ServerState): PeopleState = state.ext(PeopleState::class.java) { PeopleState() }

    private const val BIO_MAX = 70
    private const val SCREEN_NAME_MAX = 20

    override fun register(routes: RouteTable) {
        registerProfile(routes)
        registerRelations(routes)
        registerFindUsers(routes)
        registerTopics(routes)
        registerSearch(routes)
    }

    private fun user(call: Call, u: ServerState.User) = Views.user(call.state, u, call.user?.username)

    private fun userPage(call: Call, users: List<ServerState.User>): Reply =
            Reply.ok(Views.page(users, call.str("loadMoreKey"), { it.username }) { user(call, it) })

    private fun named(call: Call, key: String = "username"): ServerState.User =
            call.state.locked { users[call.need(key)] } ?: throw Reply.Failure(Reply.error(404, "用户不存在"))

    private fun fail(message: String): Nothing = throw Reply.Failure(Reply.error(400, message))

    // ------------------------------------------------------------------ profile

    private fun registerProfile(routes: RouteTable) {
        routes.user("/users/editProfile") { call ->
            val me = call.me
            val ps = peopleState(call.state)
            // checked first, so a refused edit changes nothing
            call.str("screenName")?.let { name ->
                val trimmed = name.trim()
                if (trimmed.isEmpty() || trimmed.length > SCREEN_NAME_MAX) fail("昵称长度不合适")
                if (call.state.locked { users.values.any { it !== me && it.screenName == trimmed } }) fail("昵称已被占用")
            }
            call.str("bio")?.let { if (it.length > BIO_MAX) fail("签名不能超过${BIO_MAX}个字") }
            call.str("gender")?.let { if (it != "MALE" && it != "FEMALE") fail("性别不正确") }
            call.str("birthday")?.let { if (!it.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) fail("生日格式不正确") }
            call.str("relationshipState")?.let { if (it.isNotEmpty() && it !in ps.relationshipStates) fail("情感状态不正确") }
            call.state.locked {
                call.str("screenName")?.let { me.screenName = it.trim() }
                call.str("bio")?.let { me.bio = it }
                call.str("gender")?.let { me.gender = it }
                call.str("birthday")?.let { me.profile["birthday"] = it }
                for (place in listOf("country", "province", "city")) call.str(place)?.let { me.profile[place] = it }
                call.str("relationshipState")?.let { id ->
                    me.profile["relationshipState"] = ps.relationshipStates[id]?.let { linkedMapOf("id" to id, "text" to it) }
                }
                call.json("industries")?.let { me.profile["industry"] = industryName(call, it) }
                call.json("school")?.let { school(it) }?.let { me.profile["school"] = it.takeIf { s -> s["name"] != null } }
                call.json("preferences")?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.forEach { (k, v) ->
                    me.preferences[k] = gson.fromJson(v, Any::class.java)
                }
                call.str("avatarImageKey")?.let { me.avatarUrl = it }
                call.str("backgroundImageKey")?.let { me.backgroundUrl = it }
            }
            Reply.success()
        }
        routes.open("/users/getRelationshipStates") { call ->
            val states = peopleState(call.state).relationshipStates
            Reply.ok(mapOf("success" to true, "data" to states.map { (id, text) -> mapOf("id" to id, "text" to text) }))
        }
        routes.user("/users/searchSchool") { call ->
            val keyword = call.need("keywords")
            val schools = call.state.locked { peopleState(this).schools.filter { it.key.contains(keyword) } }
            Reply.ok(mapOf("success" to true, "data" to schools.map { (name, info) ->
                mapOf("name" to name, "areaName" to info.first, "schoolType" to info.second)
            }))
        }
        routes.user("/users/searchMajor") { call ->
            val keyword = call.need("keywords")
            Reply.ok(mapOf("success" to true, "data" to call.state.locked { peopleState(this).majors.filter { it.contains(keyword) } }))
        }
        routes.user("/users/getInfo") { call ->
            val names = call.json("usernames")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
            val found = call.state.locked { names.mapNotNull { users[it] } }
            Reply.ok(mapOf("success" to true, "data" to found.map { user(call, it) }))
        }
        routes.user("/visit") { call ->
            val target = named(call)
            if (target !== call.me) {
                call.state.locked { peopleState(this).visits.getOrPut(target.username) { ArrayList() } += call.me.username to System.currentTimeMillis() }
            }
            Reply.success()
        }
        routes.user("/users/getPortraitCards") { call ->
            val target = named(call)
            val plays = call.state.locked { peopleState(this).musicPlays[target.username] ?: 0 }
            Reply.ok(mapOf("success" to true, "data" to emptyList<Any>(), "musicPlayCount" to plays))
        }
        routes.user("/users/incrMusicCardPlayCount") { call ->
            val target = named(call)
            call.state.locked { peopleState(this).musicPlays.merge(target.username, 1, Int::plus) }
            Reply.success()
        }
        routes.user("/users/avatarGreet/create") { call ->
            val target = named(call)
            val today = System.currentTimeMillis() / DAY
            call.state.locked {
                val greets = peopleState(this).greets
                val greet = greets.firstOrNull { it.from == call.me.username && it.to == target.username && it.day == today }
                if (greet == null) greets += Greet(call.me.username, target.username, 1, today) else greet.count++
            }
            Reply.success()
        }
        routes.user("/users/avatarGreet/list") { call ->
            val me = call.me.username
            val today = System.currentTimeMillis() / DAY
            val greets = call.state.locked { peopleState(this).greets.filter { it.to == me && it.day == today } }
            Reply.ok(mapOf("success" to true, "data" to greets.mapNotNull { g ->
                call.state.locked { users[g.from] }?.let { mapOf("user" to user(call, it), "count" to g.count) }
            }))
        }
        routes.user("/personalUpdate/single") { call ->
            val username = call.need("username")
            val posts = call.state.postsNewestFirst { it.author == username }
            Reply.ok(Views.page(posts, call.str("loadMoreKey"), { it.id }) { Views.post(call.state, it, call.me.username) })
        }
    }

    /** The leaf of the picked ids in the config "userProfileIndustry" tree, or the ids when the tree does not know them. */
    private fun industryName(call: Call, ids: JsonElement): String? {
        val path = if (ids.isJsonArray) ids.asJsonArray.map { it.asString } else listOf(ids.asString)
        if (path.isEmpty()) return null
        var level = call.state.configs["userProfileIndustry"] as? List<*>
        var name: String? = null
        for (id in path) {
            val node = level?.firstOrNull { (it as? Map<*, *>)?.get("id")?.toString()?.removeSuffix(".0") == id } as? Map<*, *>
                    ?: return path.joinToString("-")
            name = node["name"] as? String
            level = node["children"] as? List<*>
        }
        return name
    }

    private fun school(json: JsonElement): Map<String, Any?>? {
        if (!json.isJsonObject) return null
        val o: JsonObject = json.asJsonObject
        fun s(k: String) = o.get(k)?.takeUnless { it.isJsonNull }?.asString
        return linkedMapOf("name" to s("name"), "major" to s("major"),
                "enrollmentYear" to o.get("enrollmentYear")?.takeUnless { it.isJsonNull }?.asInt,
                "privacyType" to (s("privacyType") ?: "PUBLIC"))
    }

    // ------------------------------------------------------------------ relations

    private fun registerRelations(routes: RouteTable) {
        for (on in listOf(true, false)) {
            routes.user(if (on) "/userRelation/follow" else "/userRelation/unfollow") { call ->
                val target = named(call)
                if (target === call.me) fail("不能关注自己")
                if (on && call.state.locked { peopleState(this).blocks[target.username]?.contains(call.me.username) == true }) fail("对方已将你拉黑")
                call.state.follow(call.me.username, target.username, on)
                Reply.success()
            }
            routes.user(if (on) "/userRelation/addBlock" else "/userRelation/removeBlock") { call ->
                val target = named(call)
                call.state.locked {
                    val set = peopleState(this).blocks.getOrPut(call.me.username) { LinkedHashSet() }
                    if (on) {
                        set += target.username
                        // blocking ends the follows both ways
                        follows[call.me.username]?.remove(target.username)
                        follows[target.username]?.remove(call.me.username)
                    } else set -= target.username
                }
                Reply.success()
            }
            routes.user(if (on) "/userRelation/mute" else "/userRelation/unmute") { call ->
                val target = call.state.locked { users.values.firstOrNull { it.id == call.need("id") } }
                        ?: throw Reply.Failure(Reply.error(404, "用户不存在"))
                call.state.locked {
                    val set = peopleState(this).mutes.getOrPut(call.me.username) { LinkedHashSet() }
                    if (on) set += target.username else set -= target.username
                }
                Reply.success()
            }
        }
        routes.user("/userRelation/getRelationship") { call ->
            val target = named(call)
            val blocking = call.state.locked { peopleState(this).blocks[call.me.username]?.contains(target.username) == true }
            Reply.ok(mapOf("success" to true, "data" to mapOf(
                    "following" to call.state.isFollowing(call.me.username, target.username), "blocking" to blocking)))
        }
        routes.user("/userRelation/getFollowingList") { call ->
            val target = named(call)
            userPage(call, call.state.locked { follows[target.username].orEmpty().mapNotNull { users[it] } })
        }
        routes.user("/userRelation/getFollowerList") { call ->
            val target = named(call)
            userPage(call, call.state.locked { users.values.filter { follows[it.username]?.contains(target.username) == true } })
        }
        routes.user("/userRelation/getBlockedList") { call ->
            userPage(call, call.state.locked { peopleState(this).blocks[call.me.username].orEmpty().mapNotNull { users[it] } })
        }
        for (plural in listOf("originalPosts", "reposts", "officialMessages")) {
            routes.user("/$plural/listLikedUsers") { call ->
                val post = call.state.locked { posts[call.need("id")] } ?: throw Reply.Failure(Reply.error(404, "内容不存在"))
                userPage(call, call.state.locked { post.likedBy.reversed().mapNotNull { users[it] } })
            }
        }
    }

    // ------------------------------------------------------------------ find users

    private fun registerFindUsers(routes: RouteTable) {
        routes.user("/users/getRecommendList") { call ->
            val me = call.me.username
            val suggested = call.state.locked {
                users.values.filter { it.username != me && !isFollowing(me, it.username) && peopleState(this).blocks[me]?.contains(it.username) != true }
            }.reversed()  // newest users first
            userPage(call, suggested)
        }
        // users related to one: those it follows and its followers, not yet followed by the caller
        routes.user("/users/listRelated") { call ->
            val target = named(call)
            val me = call.me.username
            val excluded = call.str("excluded")?.split(",").orEmpty()
            val related = call.state.locked {
                (follows[target.username].orEmpty() + users.keys.filter { follows[it]?.contains(target.username) == true }).distinct()
                        .filter { it != me && it !in excluded && !isFollowing(me, it) }.mapNotNull { users[it] }
            }
            Reply.ok(mapOf("success" to true, "data" to related.take(call.int("count") ?: related.size).map { user(call, it) }))
        }
        routes.open("/users/saveDeviceInfo") { call ->
            call.state.locked {
                val info = peopleState(this).devices.getOrPut(call.user?.username ?: "") { LinkedHashMap() }
                call.params.entrySet().forEach { (k, v) -> info[k] = gson.fromJson(v, Any::class.java) }
            }
            Reply.success()
        }
        routes.user("/ts") { Reply.ok(mapOf("success" to true, "data" to System.currentTimeMillis())) }
        routes.user("/users/getPhoneContacts") { call ->
            val me = call.me.username
            val numbers = call.json("phoneNumbers")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
            call.state.locked {
                val toFollow = ArrayList<Map<String, Any?>>()
                val followed = ArrayList<Map<String, Any?>>()
                val toInvite = ArrayList<Map<String, Any?>>()
                for (number in numbers) {
                    val u = users.values.firstOrNull { it.phone != null && digits(it.phone!!) == digits(number) && it.username != me }
                    when {
                        u == null -> toInvite += mapOf("type" to "INVITE_CONTACT", "phoneNumberRaw" to number)
                        isFollowing(me, u.username) -> followed += user(call, u) + ("phoneNumberRaw" to number)
                        else -> toFollow += user(call, u) + ("phoneNumberRaw" to number)
                    }
                }
                Reply.ok(mapOf("success" to true, "data" to mapOf("toFollow" to toFollow, "followed" to followed, "toInvite" to toInvite)))
            }
        }
        routes.user("/users/updateFriendsToBe") { call ->
            val me = call.me.username
            val numbers = call.json("phoneContacts")?.takeIf { it.isJsonArray }?.asJsonArray
                    ?.mapNotNull { c -> c.takeIf { it.isJsonObject }?.asJsonObject?.get("number")?.takeUnless { it.isJsonNull }?.asString } ?: emptyList()
            val found = call.state.locked {
                numbers.mapNotNull { n -> users.values.firstOrNull { it.phone != null && digits(it.phone!!) == digits(n) && it.username != me && !isFollowing(me, it.username) }?.let { it to n } }
            }
            Reply.ok(mapOf("success" to true, "data" to mapOf(
                    "newFriendsToBe" to found.map { (u, n) -> user(call, u) + ("phoneNumberRaw" to n) },
                    "timestamp" to System.currentTimeMillis())))
        }
    }

    private fun digits(phone: String) = phone.filter { it.isDigit() }.takeLast(11)

    // ------------------------------------------------------------------ topics of a user

    private fun topicPage(call: Call, topics: List<ServerState.Topic>, vararg extra: Pair<String, Any?>): Reply {
        val page = Views.page(topics, call.str("loadMoreKey"), { it.id }) { Views.topic(call.state, it, call.me.username) }
        return Reply.ok(page + ("count" to topics.size) + extra)
    }

    private fun registerTopics(routes: RouteTable) {
        routes.user("/topics/listSubscribed") { call ->
            val username = call.str("username") ?: call.me.username
            topicPage(call, call.state.locked { topics.values.filter { username in it.subscribers } })
        }
        routes.user("/topics/listCommonTopics") { call ->
            val username = call.need("username")
            val me = call.me.username
            val common = call.state.locked { topics.values.filter { username in it.subscribers && me in it.subscribers } }
            topicPage(call, common.take(call.int("limit") ?: common.size))
        }
        routes.user("/customTopics/custom/listCreated") { call ->
            val ids = call.state.locked { peopleState(this).createdTopics[call.me.username].orEmpty().mapNotNull { topics[it] } }
            topicPage(call, ids)
        }
    }

    // ------------------------------------------------------------------ search

    private fun keyword(call: Call): String {
        val keyword = call.str("keywords") ?: call.str("keyword") ?: ""
        if (keyword.isNotBlank()) call.state.locked { peopleState(this).searches += keyword }
        return keyword
    }

    private fun matchingUsers(call: Call, keyword: String) = call.state.locked {
        users.values.filter { keyword.isNotBlank() && (it.screenName.contains(keyword, true) || it.username == keyword) }
    }

    private fun matchingTopics(call: Call, keyword: String) = call.state.locked {
        topics.values.filter { keyword.isNotBlank() && (it.content.contains(keyword, true) || it.intro.contains(keyword, true)) }
    }

    private fun matchingPosts(call: Call, keyword: String) =
            call.state.postsNewestFirst { keyword.isNotBlank() && it.content.contains(keyword, true) }

    private fun registerSearch(routes: RouteTable) {
        routes.user("/users/searchUser") { call -> userPage(call, matchingUsers(call, keyword(call))) }
        routes.user("/mentions/searchUser") { call -> userPage(call, matchingUsers(call, keyword(call)).filter { it !== call.me }) }
        routes.user("/users/topics/search") { call ->
            val keyword = keyword(call)
            topicPage(call, matchingTopics(call, keyword))
        }
        routes.user("/users/topics/searchSubscribed") { call ->
            val me = call.me.username
            topicPage(call, matchingTopics(call, keyword(call)).filter { me in it.subscribers })
        }
        for (path in listOf("/search/userPosts", "/messages/search", "/search/topicMessages")) {
            routes.user(path) { call ->
                val keyword = keyword(call)
                val topic = call.str("topic")
                val posts = matchingPosts(call, keyword).filter { topic == null || call.state.locked { topics[it.topicId ?: ""]?.content } == topic }
                Reply.ok(Views.page(posts, call.str("loadMoreKey"), { it.id }) { Views.post(call.state, it, call.me.username) })
            }
        }
        routes.user("/collections/search") { call ->
            val me = call.me.username
            val posts = matchingPosts(call, keyword(call)).filter { me in it.collectedBy }
            Reply.ok(Views.page(posts, call.str("loadMoreKey"), { it.id }) { Views.post(call.state, it, me) })
        }
        routes.user("/search/integrate") { call ->
            val keyword = keyword(call)
            val me = call.me.username
            // first page: a section of up to four users, then topics, then posts
            val items = ArrayList<Pair<String, Any?>>()
            val users = matchingUsers(call, keyword)
            if (users.isNotEmpty()) items += "USERS" to mapOf("type" to "USER_SECTION", "id" to "users:$keyword", "items" to users.take(4).map { user(call, it) })
            matchingTopics(call, keyword).forEach { items += it.id to Views.topic(call.state, it, me) }
            matchingPosts(call, keyword).forEach { items += it.id to Views.post(call.state, it, me) }
            Reply.ok(Views.page(items, call.str("loadMoreKey"), { it.first }) { it.second })
        }
        routes.user("/related/keywordTip") { call ->
            val keyword = call.str("keyword") ?: ""
            val tips = ArrayList<Map<String, Any?>>()
            matchingUsers(call, keyword).take(3).forEach {
                tips += mapOf("type" to "USER", "suggestion" to it.screenName, "description" to "用户", "url" to "jike://page.jk/user/${it.username}",
                        "icon" to it.avatarUrl)
            }
            matchingTopics(call, keyword).take(3).forEach {
                tips += mapOf("type" to "TOPIC", "suggestion" to it.content, "description" to "圈子", "url" to "jike://page.jk/topic/${it.id}",
                        "icon" to it.pictureUrl)
            }
            call.state.locked { peopleState(this).searches.distinct().filter { it != keyword && it.startsWith(keyword) } }.take(5).forEach {
                tips += mapOf("type" to "KEYWORD", "suggestion" to it, "description" to "", "url" to null, "icon" to null)
            }
            Reply.ok(mapOf("success" to true, "data" to tips))
        }
        routes.user("/conversations/searchContact") { call ->
            val keyword = keyword(call)
            val me = call.me.username
            val contacts = matchingUsers(call, keyword).filter { call.state.isFollowing(me, it.username) }
            userPage(call, contacts)
        }
    }

    private const val DAY = 24 * 60 * 60 * 1000L
}
