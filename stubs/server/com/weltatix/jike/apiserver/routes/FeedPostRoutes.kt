package com.weltatix.jike.apiserver.routes

import com.google.gson.JsonElement
import com.weltatix.jike.apiserver.ApiServer
import com.weltatix.jike.apiserver.Call
import com.weltatix.jike.apiserver.Reply
import com.weltatix.jike.apiserver.RouteModule
import com.weltatix.jike.apiserver.RouteTable
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.Views
import okhttp3.MultipartReader
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO

/**
 * Posts and what hangs on them (feed and posts part): following updates, popular and peeping
 * feeds, post (and official message) detail, like / collect / share / remove of posts, official
 * messages, questions and answers, hiding posts, reposts, creating posts, link
 * extraction, picture uploads (tokens, the uploader's form upload, the files served back), collections, stories,
 * questions and answers, hashtags, banners, dismissing feed items and topic recommendations,
 * reports, the explore page's daily cards, the users to follow in the feeds, a topic's stories and
 * the mentions and hashtags of a text being written. Answers come from the server's state and
 * [FeedPostState].
 */
object FeedPostRoutes : RouteModule {

    class Story(val id: String, val author: String, val pictureUrl: String, val emoji: String?,
                val isPrivate: Boolean, val textLabels: List<String>, val createdAt: Long = System.currentTimeMillis()) {
        val likedBy: MutableSet<String> = LinkedHashSet()
        val readBy: MutableSet<String> = LinkedHashSet()
    }

    class Question(override val id: String, override val author: String, val topicId: String, var title: String, var content: String?,
                   val pictures: List<ServerState.Picture>, override val createdAt: Long = System.currentTimeMillis()) : ServerState.Item {
        override val likedBy: MutableSet<String> = LinkedHashSet()
        override val collectedBy: MutableSet<String> = LinkedHashSet()
        override var shareCount = 0
    }

    class Answer(override val id: String, val questionId: String, override val author: String, val richText: JsonElement?,
                 override val createdAt: Long = System.currentTimeMillis()) : ServerState.Item {
        /** each voter's tend, "up" or "down", as the app reads it */
        val votes: MutableMap<String, String> = LinkedHashMap()
        val upVoteCount get() = votes.values.count { it == "up" }
        override val likedBy: MutableSet<String> = LinkedHashSet()
        override val collectedBy: MutableSet<String> = LinkedHashSet()
        override var shareCount = 0
    }

    class Banner(val id: String, val title: String, val url: String, val pictureUrl: String)

    class HashTag(val id: String, val content: String, var description: String = "", val topicIds: MutableList<String> = ArrayList())

    /** A report of a post, comment, chat... ([category] the reason picked) and what else came with it. */
    class Report(val reporter: String, val targetId: String, val targetType: String, val category: String?, val extra: Map<String, Any?>)

    /** What this file keeps beside the server's users, posts and topics. */
    class FeedPostState {
        val stories = LinkedHashMap<String, Story>()
        val questions = LinkedHashMap<String, Question>()
        val answers = LinkedHashMap<String, Answer>()
        val hashtags = LinkedHashMap<String, HashTag>()
        /** username to the ids of the items it hid or dismissed from its feeds */
        val hidden = HashMap<String, MutableSet<String>>()
        /** (username, item id) to when it was collected */
        val collectedAt = HashMap<Pair<String, String>, Long>()
        /** post id to the link and place it was posted with */
        val linkInfo = HashMap<String, Map<String, Any?>>()
        val poi = HashMap<String, Any?>()
        val removed: MutableSet<String> = HashSet()
        /** the banners shown atop the following updates, in their order */
        val banners = ArrayList<Banner>()
        /** upload tokens handed out, and the files uploaded with them by key */
        val uploadTokens: MutableSet<String> = HashSet()
        val uploads = HashMap<String, ByteArray>()
        /** the reports received, oldest first */
        val reports = ArrayList<Report>()
    }

    fun feedState(state: ServerState): FeedPostState = state.ext(FeedPostState::class.java) { FeedPostState() }

    /** Adds a hashtag (tests and the start command seed them; the app only reads them). */
    fun addHashTag(state: ServerState, content: String, topicId: String? = null): HashTag = state.locked {
        HashTag(newId(), content).also {
            if (topicId != null) it.topicIds += topicId
            feedState(this).hashtags[it.id] = it
        }
    }

    /** Adds a banner (tests and the start command seed them; the app only reads them). */
    fun addBanner(state: ServerState, title: String, url: String, pictureUrl: String): Banner = state.locked {
        Banner(newId(), title, url, pictureUrl).also { feedState(this).banners += it }
    }

    /** Adds a question as a user would post it in a topic. */
    fun addQuestion(state: ServerState, author: String, topicId: String, title: String, content: String? = null): Question = state.locked {
        Question(newId(), author, topicId, title, content, emptyList()).also { feedState(this).questions[it.id] = it }
    }

    override fun register(routes: RouteTable) {
        registerFeeds(routes)
        registerPostActions(routes)
        registerCreate(routes)
        registerStories(routes)
        registerQuestions(routes)
        registerHashTags(routes)
    }

    // ------------------------------------------------------------------ rendering

    fun renderPost(call: Call, p: ServerState.Post): Map<String, Any?> {
        val me = call.user?.username
        val fs = feedState(call.state)
        return call.state.locked {
            LinkedHashMap(Views.post(this, p, me)).apply {
                fs.linkInfo[p.id]?.let { put("linkInfo", it) }
                fs.poi[p.id]?.let { put("poi", it) }
                ScreensRoutes.videoView(call.state, p.id)?.let { put("video", it) }
                put("collectedTime", fs.collectedAt[me to p.id])
                if (p.type == "REPOST") put("targetType", p.repostOf?.let { posts[it]?.type })
            }
        }
    }

    fun renderQuestion(call: Call, q: Question): Map<String, Any?> = call.state.locked {
        val me = call.user?.username
        val fs = feedState(this)
        val answers = fs.answers.values.filter { it.questionId == q.id }
        linkedMapOf(
                "type" to "QUESTION",
                "id" to q.id,
                "title" to q.title,
                "content" to (q.content ?: ""),
                "pictures" to q.pictures.map { Views.picture(it) },
                "user" to users[q.author]?.let { Views.user(this, it, me) },
                "topic" to topics[q.topicId]?.let { Views.topic(this, it, me) },
                "answerCount" to answers.size,
                "userAnswerId" to answers.firstOrNull { it.author == me }?.id,
                "liked" to (me != null && me in q.likedBy),
                "likeCount" to q.likedBy.size,
                "collected" to (me != null && me in q.collectedBy),
                "shareCount" to q.shareCount,
                "commentCount" to 0,
                "createdAt" to q.createdAt,
                "updatedAt" to q.createdAt)
    }

    private fun renderAnswer(call: Call, a: Answer, withQuestion: Boolean = true): Map<String, Any?> = call.state.locked {
        val me = call.user?.username
        val fs = feedState(this)
        val question = fs.questions[a.questionId]
        linkedMapOf(
                "type" to "ANSWER",
                "id" to a.id,
                "questionId" to a.questionId,
                "question" to question?.takeIf { withQuestion }?.let { renderQuestion(call, it) },
                "richtextContent" to a.richText,
                "user" to users[a.author]?.let { Views.user(this, it, me) },
                "topic" to question?.let { topics[it.topicId] }?.let { Views.topic(this, it, me) },
                "upVoteCount" to a.upVoteCount,
                "voteTend" to (me?.let { a.votes[it] } ?: "neutral"),
                "collected" to (me != null && me in a.collectedBy),
                "shareCount" to a.shareCount,
                "commentCount" to commentsOf(a.id).size,
                "createdAt" to a.createdAt,
                "updatedAt" to a.createdAt)
    }

    private fun renderStory(call: Call, s: Story): Map<String, Any?> = call.state.locked {
        val me = call.user?.username
        linkedMapOf(
                "type" to "STORY",
                "id" to s.id,
                "user" to users[s.author]?.let { Views.user(this, it, me) },
                "emoji" to s.emoji,
                "picture" to Views.picture(ServerState.Picture(s.pictureUrl)),
                "status" to if (s.isPrivate) "PRIVATE" else "PUBLIC",
                "liked" to (me != null && me in s.likedBy),
                "likeCount" to s.likedBy.size,
                "likedUsers" to s.likedBy.mapNotNull { users[it] }.map { Views.user(this, it, me) },
                "viewerCount" to s.readBy.size,
                "commentCount" to commentsOf(s.id).size,
                "textLabels" to s.textLabels,
                "createdAt" to s.createdAt)
    }

    fun renderHashTag(call: Call, h: HashTag): Map<String, Any?> = call.state.locked {
        val me = call.user?.username
        val count = posts.values.count { "#${h.content}" in it.content }
        linkedMapOf(
                "type" to "HASHTAG",
                "id" to h.id,
                "content" to h.content,
                "description" to h.description,
                "statsText" to "$count 条动态",
                "relatedTopics" to h.topicIds.mapNotNull { topics[it] }.map { Views.topic(this, it, me) },
                "tabs" to emptyList<Any>())
    }

    private fun visiblePosts(call: Call, filter: (ServerState.Post) -> Boolean): List<ServerState.Post> {
        val fs = feedState(call.state)
        val hidden = call.state.locked { fs.hidden[call.me.username]?.toSet() ?: emptySet() }
        return call.state.postsNewestFirst { it.id !in hidden && it.id !in fs.removed && filter(it) }
    }

    private fun postPage(call: Call, posts: List<ServerState.Post>): Reply =
            Reply.ok(Views.page(posts, call.str("loadMoreKey"), { it.id }) { renderPost(call, it) })

    // ------------------------------------------------------------------ feeds

    private fun registerFeeds(routes: RouteTable) {
        routes.user("/personalUpdate/followingUpdates") { call ->
            val me = call.me.username
            val followed = call.state.locked { follows[me]?.toSet() ?: emptySet() }
            val page = postPage(call, visiblePosts(call) { it.author == me || it.author in followed })
            // the first page starts with the banners, as one section, then the row of users to follow
            val banners = call.state.locked { feedState(this).banners.toList() }
            if (call.str("loadMoreKey") != null) page
            else Reply.ok(LinkedHashMap(page.body as Map<*, *>).apply {
                val users = usersToFollow(call, null)
                val row = linkedMapOf("type" to "HORIZONTAL_RECOMMENDATION", "id" to "users", "items" to users["data"], "loadMoreKey" to users["loadMoreKey"])
                put("data", listOfNotNull(bannerSection(banners).takeIf { banners.isNotEmpty() }, row.takeIf { (users["data"] as List<*>).isNotEmpty() }) + (get("data") as List<*>))
            })
        }
        routes.user("/personalUpdate/listPopular") { call ->
            val posts = visiblePosts(call) { true }.sortedByDescending { it.likedBy.size }
            postPage(call, posts)
        }
        routes.user("/personalUpdate/peepingFeed") { call ->
            val username = call.need("peepingUsername")
            postPage(call, visiblePosts(call) { it.author == username })
        }
        routes.user("/personalUpdate/dismissUpdateSection") { Reply.success() }
        routes.user("/nearbyFeed/list") { call ->
            val fs = feedState(call.state)
            postPage(call, visiblePosts(call) { fs.poi[it.id] != null })
        }
        routes.user("/collections/list") { call ->
            val me = call.me.username
            val fs = feedState(call.state)
            val collected = call.state.locked {
                posts.values.filter { me in it.collectedBy && it.id !in fs.removed }
                        .sortedByDescending { fs.collectedAt[me to it.id] ?: 0L }
            }
            postPage(call, collected)
        }
        routes.user("/feedItem/dismiss") { call ->
            hide(call, call.need("itemId"))
            Reply.success()
        }
        routes.user("/feedDislike/recommendItem") { Reply.success() }
        routes.user("/newsFeed/getMoreTopicRecommendations") { call ->
            val me = call.me.username
            val topics = call.state.locked { topics.values.filter { me !in it.subscribers && it.id !in TopicRoutes.disliked(this, me) } }
            Reply.ok(Views.page(topics, call.str("loadMoreKey"), { it.id }) {
                linkedMapOf<String, Any?>("type" to "TOPIC").apply { putAll(Views.topic(call.state, it, me)) }
            })
        }
        routes.user("/topicRecommendations/newsFeed/dismiss") { Reply.success() }
        routes.user("/personalUpdate/listHorizontalRecommends") { call -> Reply.ok(usersToFollow(call, call.str("loadMoreKey"))) }
        // the explore page's cards of the day: the most joined topics, questions, the most liked posts
        routes.user("/dailyCards/list") { call ->
            val topics = call.state.locked { topics.values.sortedByDescending { it.subscribers.size }.take(3) }
            val questions = call.state.locked { feedState(this).questions.values.toList().takeLast(3) }
            val posts = visiblePosts(call) { it.type == "ORIGINAL_POST" }.sortedByDescending { it.likedBy.size }.take(3)
            val cards = topics.map { mapOf("type" to "TOPIC_CARD", "id" to "topic:${it.id}", "topic" to Views.topic(call.state, it, call.me.username)) } +
                    questions.map { mapOf("type" to "QUESTION_CARD", "id" to "question:${it.id}", "question" to renderQuestion(call, it)) } +
                    posts.map { mapOf("type" to "ORIGINAL_POST_CARD", "id" to "post:${it.id}", "originalPost" to renderPost(call, it)) }
            Reply.success("data" to mapOf("cards" to cards, "posters" to emptyList<Any>(), "toolbarItems" to emptyList<Any>()))
        }
        routes.user("/dailyCards/listTopicPosts") { call ->
            val topicId = call.need("topicId")
            postPage(call, visiblePosts(call) { it.topicId == topicId && it.type == "ORIGINAL_POST" })
        }
        routes.user("/dailyCards/listQuestionAnswers") { call ->
            val q = question(call, call.need("questionId"))
            val answers = call.state.locked { feedState(this).answers.values.filter { it.questionId == q.id }.sortedByDescending { it.upVoteCount } }
            Reply.ok(Views.page(answers, call.str("loadMoreKey"), { it.id }) { renderAnswer(call, it) })
        }
    }

    /** A page of the row of users to follow in the feeds: those the caller doesn't follow, each with their latest post. */
    private fun usersToFollow(call: Call, loadMoreKey: String?): Map<String, Any?> {
        val me = call.me.username
        val others = call.state.locked {
            users.values.filter { it.username != me && !isFollowing(me, it.username) && PeopleRoutes.peopleState(this).blocks[me]?.contains(it.username) != true }
        }
        return Views.page(others, loadMoreKey, { it.username }) { u ->
            val latest = visiblePosts(call) { it.author == u.username && it.type == "ORIGINAL_POST" }.firstOrNull()
            linkedMapOf("type" to "RECOMMENDED_USER_CARD", "id" to u.username, "user" to Views.user(call.state, u, me),
                    "post" to latest?.let { mapOf("content" to it.content, "pictures" to it.pictures.map { p -> Views.picture(p) }) })
        }
    }

    private fun bannerSection(banners: List<Banner>): Map<String, Any?> = linkedMapOf(
            "type" to "BANNER_SECTION",
            "id" to "banners",
            "items" to banners.map {
                linkedMapOf("type" to "BANNER", "id" to it.id, "title" to it.title, "url" to it.url,
                        "picture" to Views.picture(ServerState.Picture(it.pictureUrl)))
            })

    private fun hide(call: Call, id: String) = call.state.locked {
        feedState(this).hidden.getOrPut(call.me.username) { HashSet() }.add(id)
    }

    // ------------------------------------------------------------------ one post

    private fun post(call: Call): ServerState.Post {
        val id = call.str("id") ?: call.need("messageId")
        return call.state.locked { posts[id]?.takeIf { it.id !in feedState(this).removed } }
                ?: throw Reply.Failure(Reply.error(404, "内容不存在"))
    }

    /** The item of a path of [plural] (ApiPaths.pluralPath of its type): a question, an answer or a post. */
    private fun item(call: Call, plural: String): ServerState.Item = when (plural) {
        "questions" -> question(call, call.need("id"))
        "answers" -> answer(call)
        else -> post(call)
    }

    private fun registerPostActions(routes: RouteTable) {
        for (plural in listOf("originalPosts", "reposts", "officialMessages", "questions", "answers")) {
            // questions and answers have their own get (and questions their own hide: suppress)
            val isPost = plural != "questions" && plural != "answers"
            if (isPost) routes.user("/$plural/get") { call -> Reply.ok(mapOf("success" to true, "data" to renderPost(call, post(call)))) }
            routes.user("/$plural/like") { call ->
                val p = item(call, plural)
                call.state.locked { p.likedBy.add(call.me.username) }
                Reply.success("likeCount" to p.likedBy.size)
            }
            routes.user("/$plural/unlike") { call ->
                val p = item(call, plural)
                call.state.locked { p.likedBy.remove(call.me.username) }
                Reply.success("likeCount" to p.likedBy.size)
            }
            routes.user("/$plural/collect") { call ->
                val p = item(call, plural)
                val now = System.currentTimeMillis()
                call.state.locked {
                    p.collectedBy.add(call.me.username)
                    feedState(this).collectedAt[call.me.username to p.id] = now
                }
                Reply.success("collectedTime" to now)
            }
            routes.user("/$plural/uncollect") { call ->
                val p = item(call, plural)
                call.state.locked {
                    p.collectedBy.remove(call.me.username)
                    feedState(this).collectedAt.remove(call.me.username to p.id)
                }
                Reply.success()
            }
            routes.user("/$plural/share") { call ->
                val p = item(call, plural)
                call.state.locked { p.shareCount++ }
                Reply.success()
            }
            routes.user("/$plural/remove") { call ->
                val p = item(call, plural)
                if (p.author != call.me.username) throw Reply.Failure(Reply.error(403, "只能删除自己的内容"))
                call.state.locked { feedState(this).run { removed.add(p.id); questions.remove(p.id); answers.remove(p.id) } }
                Reply.success()
            }
            if (isPost) routes.user("/$plural/hide") { call ->
                hide(call, post(call).id)
                Reply.success()
            }
        }
        routes.user("/originalPosts/publishToTopic") { call ->
            post(call)
            Reply.success()
        }
        routes.user("/questions/publishToTopic") { call ->
            question(call, call.need("id"))
            Reply.success()
        }
        routes.user("/reports/add") { call ->
            val extra = call.params.entrySet().filter { it.key !in setOf("targetId", "targetType", "category") }
                    .associate { it.key to RouteTable.gson.fromJson(it.value, Any::class.java) }
            val report = Report(call.me.username, call.need("targetId"), call.need("targetType"), call.str("category"), extra)
            call.state.locked { feedState(this).reports += report }
            Reply.success()
        }
        // the users (by "@name ") and hashtags (by "#tag ") the server knows in a text being written
        routes.user("/originalPosts/getMentionAndHashtagEntities") { call ->
            val content = call.str("content") ?: ""
            val found = call.state.locked {
                (if (call.bool("enableMention") == true) users.values.map { "@${it.screenName} " } else emptyList()) +
                        (if (call.bool("enableHashtag") == true) feedState(this).hashtags.values.map { "#${it.content} " } else emptyList())
            }.filter { it in content }
            Reply.success("data" to found.associateWith { it })
        }
        routes.user("/reposts/add") { call ->
            val targetId = call.need("targetId")
            val target = call.state.locked { posts[targetId] } ?: throw Reply.Failure(Reply.error(404, "内容不存在"))
            val repost = call.state.locked {
                target.repostCount++
                ServerState.Post(newId(), call.me.username, call.str("content") ?: "", type = "REPOST", repostOf = target.id)
                        .also { posts[it.id] = it }
            }
            if (call.bool("syncComment") == true && repost.content.isNotEmpty()) {
                call.state.addComment(call.me.username, target.id, target.type, repost.content)
            }
            Reply.ok(mapOf("success" to true, "data" to renderPost(call, repost)))
        }
        routes.user("/readability/extract") { call ->
            val link = call.need("link")
            Reply.ok(mapOf("success" to true, "data" to linkInfoOf(link)))
        }
    }

    /** The link card of a URL, as far as the URL itself tells: its host, last path part and the site's icon. */
    private fun linkInfoOf(link: String): Map<String, Any?> {
        val url = link.trim().let { if (it.startsWith("http")) it else "http://$it" }
        val withoutScheme = url.substringAfter("://")
        val host = withoutScheme.substringBefore('/')
        val path = withoutScheme.substringAfter('/', "").trimEnd('/')
        return linkedMapOf(
                "linkUrl" to url,
                "originalLinkUrl" to link,
                "title" to (path.substringAfterLast('/').takeIf { it.isNotEmpty() } ?: host),
                "source" to host,
                "pictureUrl" to "${url.substringBefore("://")}://$host/favicon.ico",
                "type" to "LINK")
    }

    // ------------------------------------------------------------------ creating

    /** The default avatar: a plain grey square. */
    private val defaultAvatar: ByteArray by lazy {
        val image = BufferedImage(96, 96, BufferedImage.TYPE_BYTE_GRAY)
        image.raster.setPixels(0, 0, 96, 96, IntArray(96 * 96) { 0xCC })
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun pictureOfKey(call: Call, key: String): ServerState.Picture {
        val url = call.request.requestUrl
        val base = if (url != null) "${url.scheme}://${url.host}:${url.port}" else ""
        return ServerState.Picture("$base/files/$key")
    }

    private fun keys(call: Call, name: String): List<String> =
            call.json(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()

    /**
     * An upload token in the uploader's shape, "access key:signature:policy" (the policy URL-safe
     * Base64 JSON with its scope and deadline), good for uploads to this server.
     */
    private fun uploadToken(call: Call): String {
        val policy = RouteTable.gson.toJson(mapOf("scope" to "pictures", "deadline" to System.currentTimeMillis() / 1000 + 3600))
        val token = "replacement:${call.state.newToken()}:" + Base64.getUrlEncoder().encodeToString(policy.toByteArray())
        call.state.locked { feedState(this).uploadTokens += token }
        return token
    }

    private fun registerCreate(routes: RouteTable) {
        routes.user("/misc/qiniu_uptoken") { call -> Reply.ok(mapOf("uptoken" to uploadToken(call))) }
        routes.user("/upload/token") { call -> Reply.ok(mapOf("uptoken" to uploadToken(call))) }
        // The uploader's form upload (token, optional key, file), to the up host the setting gives.
        routes.open("/qiniu/upload") { call ->
            val boundary = call.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
                    ?.takeIf { it.isNotEmpty() } ?: throw Reply.Failure(Reply.error(400, "not a form upload"))
            val fields = HashMap<String, String>()
            var file: ByteArray? = null
            MultipartReader(call.request.body.clone(), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val name = part.headers["Content-Disposition"]?.let { Regex("name=\"([^\"]*)\"").find(it)?.groupValues?.get(1) }
                    if (name == "file") file = part.body.readByteArray() else if (name != null) fields[name] = part.body.readUtf8()
                }
            }
            val token = fields["token"]
            // Only the token's presence among those handed out is checked, unlike Qiniu, which
            // also checks the signature against the policy and rejects a token past its deadline.
            if (token == null || call.state.locked { token !in feedState(this).uploadTokens }) {
                throw Reply.Failure(Reply.error(401, "bad token"))
            }
            val bytes = file ?: throw Reply.Failure(Reply.error(400, "no file"))
            // Without a key field this stub names the file with a fresh id, unlike Qiniu, which
            // then names it by its content hash.
            val key = fields["key"] ?: call.state.newId()
            call.state.locked { feedState(this).uploads[key] = bytes }
            // The hash answered here is the key itself, unlike Qiniu's form upload, which answers
            // with a hash computed from the file's content.
            Reply.ok(mapOf("key" to key, "hash" to key)).withHeaders("X-Reqid" to call.state.newId())
        }
        // the uploaded files by key (the pictures of posts and stories), and the default avatar
        routes.open("/files/*") { call ->
            val key = call.path.removePrefix("/files/")
            val bytes = call.state.locked { feedState(this).uploads[key] } ?: (if (key == ApiServer.DEFAULT_AVATAR) defaultAvatar else null)
                    ?: throw Reply.Failure(Reply.error(404, "no file $key"))
            Reply.file(bytes, "application/octet-stream")
        }
        routes.user("/originalPosts/create") { call ->
            val content = call.str("content") ?: ""
            val pictures = keys(call, "pictureKeys").map { pictureOfKey(call, it) }
            val link = call.json("linkInfo")
            val videoKey = call.str("videoKey")
            // A post needs something in it: text, a picture, a link or a video.
            if (content.isBlank() && pictures.isEmpty() && link == null && videoKey == null) {
                throw Reply.Failure(Reply.error(400, "内容不能为空"))
            }
            val topicId = call.str("submitToTopic")
            if (topicId != null && call.state.locked { topics[topicId] } == null) {
                throw Reply.Failure(Reply.error(404, "圈子不存在"))
            }
            val post = call.state.addPost(call.me.username, content, topicId, pictures)
            call.state.locked {
                val fs = feedState(this)
                link?.let { fs.linkInfo[post.id] = RouteTable.gson.fromJson(it, Map::class.java).mapKeys { e -> e.key.toString() } }
                call.json("poi")?.let { fs.poi[post.id] = RouteTable.gson.fromJson(it, Any::class.java) }
                // a known place (the payload of a POI the server sent) lists the post among its posts
                call.json("poi")?.takeIf { it.isJsonObject }?.asJsonObject?.get("poiId")?.takeIf { it.isJsonPrimitive }?.asString
                        ?.takeIf { it in LoginRoutes.of(this).pois }?.let { LoginRoutes.of(this).postPois[post.id] = it }
                // the uploaded video, kept as the post's video
                videoKey?.let { key -> ScreensRoutes.of(this).videos[post.id] = pictureOfKey(call, key).url.let { ScreensRoutes.Video(it, it, 0, 0, 0) } }
                // A post kept out of the personal updates is hidden from its author's followers.
                if (call.bool("syncToPersonalUpdate") == false) {
                    follows.filterValues { post.author in it }.keys.forEach { fs.hidden.getOrPut(it) { HashSet() }.add(post.id) }
                }
            }
            Reply.ok(mapOf("success" to true, "data" to renderPost(call, post)))
        }
        routes.user("/originalPosts/listDraftSuggestions") { call ->
            val me = call.me.username
            val topics = call.state.locked { topics.values.filter { me in it.subscribers } }
            Reply.success("topics" to topics.map { Views.topic(call.state, it, me) }, "pois" to emptyList<Any>())
        }
    }

    // ------------------------------------------------------------------ stories

    private fun story(call: Call): Story =
            call.state.locked { feedState(this).stories[call.need("id")] } ?: throw Reply.Failure(Reply.error(404, "日记不存在"))

    private fun storiesOf(call: Call, username: String): List<Story> = call.state.locked {
        val me = call.user?.username
        feedState(this).stories.values.filter { it.author == username && (!it.isPrivate || it.author == me) }
                .sortedByDescending { it.createdAt }
    }

    /** The stories of a topic: those its members made public, newest first. */
    fun topicStories(state: ServerState, t: ServerState.Topic): List<Story> = state.locked {
        feedState(this).stories.values.filter { it.author in t.subscribers && !it.isPrivate }.sortedByDescending { it.createdAt }
    }

    private fun registerStories(routes: RouteTable) {
        routes.user("/stories/add") { call ->
            val key = call.need("pictureKey")
            val labels = call.json("textLabels")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
            val story = call.state.locked {
                Story(newId(), call.me.username, pictureOfKey(call, key).url, call.str("emoji"), call.bool("isPrivate") == true, labels)
                        .also { feedState(this).stories[it.id] = it }
            }
            Reply.ok(renderStory(call, story))
        }
        routes.user("/stories/listUserStories") { call ->
            val stories = storiesOf(call, call.need("username"))
            Reply.ok(Views.page(stories, call.str("loadMoreKey"), { it.id }) { renderStory(call, it) })
        }
        routes.user("/stories/get") { call -> Reply.ok(mapOf("success" to true, "data" to renderStory(call, story(call)))) }
        routes.user("/stories/like") { call ->
            val s = story(call)
            call.state.locked { s.likedBy.add(call.me.username) }
            Reply.success()
        }
        routes.user("/stories/remove") { call ->
            val s = story(call)
            if (s.author != call.me.username) throw Reply.Failure(Reply.error(403, "只能删除自己的日记"))
            call.state.locked { feedState(this).stories.remove(s.id) }
            Reply.success()
        }
        routes.user("/stories/read") { call ->
            val s = story(call)
            call.state.locked { s.readBy.add(call.me.username) }
            Reply.success()
        }
        routes.user("/stories/listLikedUsers") { call ->
            val s = story(call)
            val users = call.state.locked { s.likedBy.mapNotNull { users[it] } }
            Reply.ok(Views.page(users, call.str("loadMoreKey"), { it.username }) { Views.user(call.state, it, call.me.username) })
        }
        // the stories of a topic: those its members made public, newest first
        routes.user("/topics/tabs/story/feed") { call ->
            val t = call.state.locked { topics[call.need("topicId")] } ?: throw Reply.Failure(Reply.error(404, "圈子不存在"))
            Reply.ok(Views.page(topicStories(call.state, t), call.str("loadMoreKey"), { it.id }) { renderStory(call, it) })
        }
        routes.user("/stories/followingFeed") { call ->
            val me = call.me.username
            val authors = call.state.locked {
                val followed = follows[me] ?: emptySet<String>()
                feedState(this).stories.values
                        .filter { (it.author in followed || it.author == me) && (!it.isPrivate || it.author == me) }
                        .sortedByDescending { it.createdAt }
                        .map { it.author }.distinct()
            }
            val data = authors.mapNotNull { username ->
                call.state.locked { users[username] }?.let { user ->
                    val unread = storiesOf(call, username).any { me !in it.readBy && it.author != me }
                    mapOf("user" to LinkedHashMap(Views.user(call.state, user, me)).apply { put("hasUnreadStories", unread) })
                }
            }
            Reply.ok(mapOf("success" to true, "data" to data))
        }
    }

    // ------------------------------------------------------------------ questions and answers

    private fun question(call: Call, id: String): Question =
            call.state.locked { feedState(this).questions[id] } ?: throw Reply.Failure(Reply.error(404, "问题不存在"))

    private fun answer(call: Call): Answer =
            call.state.locked { feedState(this).answers[call.need("id")] } ?: throw Reply.Failure(Reply.error(404, "回答不存在"))

    private fun registerQuestions(routes: RouteTable) {
        routes.user("/questions/add") { call ->
            val topicId = call.need("topic")
            if (call.state.locked { topics[topicId] } == null) throw Reply.Failure(Reply.error(404, "圈子不存在"))
            val title = call.need("title")
            val pictures = keys(call, "pictureKeys").map { pictureOfKey(call, it) }
            val q = call.state.locked {
                Question(newId(), call.me.username, topicId, title, call.str("content"), pictures)
                        .also { feedState(this).questions[it.id] = it }
            }
            Reply.ok(mapOf("success" to true, "data" to renderQuestion(call, q)))
        }
        routes.user("/questions/get") { call ->
            Reply.ok(mapOf("success" to true, "data" to renderQuestion(call, question(call, call.need("id")))))
        }
        routes.user("/questions/suggest") { call ->
            val text = call.str("text")?.trim()?.trimEnd('?', '？') ?: ""
            val found = call.state.locked {
                feedState(this).questions.values.filter { text.isNotEmpty() && (text in it.title || it.title.trimEnd('?', '？') in text) }
            }
            Reply.ok(mapOf("success" to true, "data" to found.map { renderQuestion(call, it) }))
        }
        routes.user("/questions/suppress") { call ->
            hide(call, call.need("id"))
            Reply.success()
        }
        routes.user("/answers/list") { call ->
            val q = question(call, call.need("questionId"))
            val answers = call.state.locked {
                val list = feedState(this).answers.values.filter { it.questionId == q.id }
                if (call.str("order") == "TIME") list.sortedByDescending { it.createdAt }
                else list.sortedWith(compareByDescending<Answer> { it.upVoteCount }.thenByDescending { it.createdAt })
            }
            Reply.ok(Views.page(answers, call.str("loadMoreKey"), { it.id }) { renderAnswer(call, it, withQuestion = false) })
        }
        routes.user("/answers/add") { call ->
            val q = question(call, call.need("questionId"))
            val richText = call.json("content") ?: throw Reply.Failure(Reply.error(400, "缺少参数 content"))
            val a = call.state.locked {
                Answer(newId(), q.id, call.me.username, richText).also { feedState(this).answers[it.id] = it }
            }
            Reply.ok(mapOf("success" to true, "data" to renderAnswer(call, a)))
        }
        routes.user("/answers/get") { call -> Reply.ok(mapOf("success" to true, "data" to renderAnswer(call, answer(call)))) }
        for ((path, tend) in listOf("/answers/upvote" to "up", "/answers/downvote" to "down", "/answers/unvote" to null)) {
            routes.user(path) { call ->
                val a = answer(call)
                call.state.locked { if (tend == null) a.votes.remove(call.me.username) else a.votes[call.me.username] = tend }
                Reply.success()
            }
        }
    }

    // ------------------------------------------------------------------ hashtags

    private fun hashTag(call: Call): HashTag =
            call.state.locked { feedState(this).hashtags[call.str("hashtagId") ?: call.need("id")] } ?: throw Reply.Failure(Reply.error(404, "话题标签不存在"))

    private fun registerHashTags(routes: RouteTable) {
        routes.user("/hashtag/getDetail") { call -> Reply.ok(mapOf("success" to true, "data" to renderHashTag(call, hashTag(call)))) }
        routes.user("/hashtag/listSuggestion") { call ->
            // The "#word" being typed at the end of the content picks the hashtags starting with it.
            val typed = Regex("#([^#\\s]*)$").find(call.str("content") ?: "")?.groupValues?.get(1)
            val found = if (typed == null) emptyList() else call.state.locked {
                feedState(this).hashtags.values.filter { it.content.startsWith(typed) }
            }
            Reply.ok(mapOf("success" to true, "data" to found.map { renderHashTag(call, it) }))
        }
        routes.user("/originalPosts/listHashtagHotPosts") { call ->
            val tag = "#" + hashTag(call).content
            postPage(call, visiblePosts(call) { tag in it.content }.sortedByDescending { it.likedBy.size })
        }
        routes.user("/originalPosts/listHashtagSquarePosts") { call ->
            val tag = "#" + hashTag(call).content
            postPage(call, visiblePosts(call) { tag in it.content })
        }
    }
}
