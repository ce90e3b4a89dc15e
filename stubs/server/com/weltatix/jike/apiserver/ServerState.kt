package com.weltatix.jike.apiserver

import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * What the API server replacement keeps in memory: users and their phones and passwords, the SMS
 * codes it "sent", sessions (access and refresh tokens), posts (a topic's official messages among
 * them), comments, topics, follows, chat messages, config values and HTTP DNS records. Every
 * answer is built from this state and the request. Route files of other parts keep extra state
 * of their own through [ext].
 *
 * All methods lock the state: MockWebServer answers each connection on its own thread.
 */
class ServerState {

    class User(
            val id: String,
            val username: String,
            var screenName: String,
            var areaCode: String? = null,
            var phone: String? = null,
            var password: String? = null,
            val createdAt: Long = System.currentTimeMillis()) {
        var bio: String = ""
        var gender: String? = null
        var avatarUrl: String? = null
        var backgroundUrl: String? = null
        val preferences: MutableMap<String, Any?> = LinkedHashMap()
        /** further profile fields (birthday, school, industry...), sent as they are in the user's JSON */
        val profile: MutableMap<String, Any?> = LinkedHashMap()
        /** the features the account has (UserResponse.enabledFeatures, e.g. "upload-video") */
        val features: MutableSet<String> = LinkedHashSet()
    }

    class Session(val username: String, val accessToken: String, val refreshToken: String,
                  var accessExpiresAt: Long, val refreshExpiresAt: Long)

    class Picture(val url: String, val width: Int = 0, val height: Int = 0, val format: String = "jpeg")

    class Topic(val id: String, var content: String, var intro: String = "", var pictureUrl: String? = null,
                val createdAt: Long = System.currentTimeMillis()) {
        val subscribers: MutableSet<String> = LinkedHashSet()
    }

    /** What users like, collect and share: a post, or a question or an answer (FeedPostRoutes). */
    interface Item {
        val id: String
        val author: String
        val likedBy: MutableSet<String>
        val collectedBy: MutableSet<String>
        var shareCount: Int
        val createdAt: Long
    }

    /** A post; an official message of a topic is one of type OFFICIAL_MESSAGE by no user (author ""). */
    class Post(override val id: String, override val author: String, var content: String, val topicId: String? = null,
               val pictures: List<Picture> = emptyList(), val type: String = "ORIGINAL_POST",
               val repostOf: String? = null, override val createdAt: Long = System.currentTimeMillis()) : Item {
        override val likedBy: MutableSet<String> = LinkedHashSet()
        override val collectedBy: MutableSet<String> = LinkedHashSet()
        var repostCount = 0
        override var shareCount = 0
    }

    class Comment(val id: String, val targetId: String, val targetType: String, val author: String,
                  var content: String, val replyToCommentId: String? = null,
                  val createdAt: Long = System.currentTimeMillis()) {
        val likedBy: MutableSet<String> = LinkedHashSet()
    }

    class ChatMessage(val id: String, val conversationId: String, val sender: String, val type: String,
                      val content: String, val createdAt: Long = System.currentTimeMillis())

    private val lock = Any()
    private val counter = AtomicLong(System.currentTimeMillis() / 1000 shl 20)
    private val random = SecureRandom()

    val users = LinkedHashMap<String, User>()
    /** phone key ("+86 13800000000") to username */
    private val phones = HashMap<String, String>()
    /** the SMS codes sent, by phone key: the stand-in for the phone's inbox */
    val smsOutbox = HashMap<String, String>()
    private val sessionsByAccess = HashMap<String, Session>()
    private val sessionsByRefresh = HashMap<String, Session>()
    val posts = LinkedHashMap<String, Post>()
    val comments = LinkedHashMap<String, Comment>()
    val topics = LinkedHashMap<String, Topic>()
    /** username to the usernames it follows */
    val follows = HashMap<String, MutableSet<String>>()
    val chatMessages = ArrayList<ChatMessage>()
    /** config key (as the app asks for it in /configs/appGet) to its JSON value; the pre-login page's skip button is on */
    val configs = linkedMapOf<String, Any?>("skipLoginToggle" to mapOf("enabled" to true))
    /** host to IP addresses, answered by the HTTP DNS */
    val dnsRecords = HashMap<String, List<String>>()
    var dnsTtlSeconds = 60
    /** the picture sent as the avatar of a user who set none ([ApiServer.start] puts it on the server) */
    var defaultAvatarUrl: String? = null
    /** lifetimes of new tokens, unless the request asks for shorter ones */
    var accessTokenMillis = 60 * 60 * 1000L
    var refreshTokenMillis = 30L * 24 * 60 * 60 * 1000

    private val extensions = ConcurrentHashMap<Class<*>, Any>()

    /** The state a route file keeps for itself, made on first use. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> ext(type: Class<T>, create: () -> T): T = extensions.getOrPut(type, create) as T

    fun <T> locked(block: ServerState.() -> T): T = synchronized(lock) { block() }

    /** 24 hex digits, growing with time like the ids the app is used to. */
    fun newId(): String = String.format("%024x", counter.incrementAndGet())

    fun newToken(): String = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    // ---------------------------------------------------------------- users and phones

    private fun phoneKey(areaCode: String?, phone: String) = "${areaCode ?: "+86"} $phone"

    fun userByPhone(areaCode: String?, phone: String): User? = locked { phones[phoneKey(areaCode, phone)]?.let { users[it] } }

    fun addUser(screenName: String, areaCode: String? = null, phone: String? = null, password: String? = null): User = locked {
        val id = newId()
        val user = User(id, id, screenName, areaCode, phone, password)
        users[user.username] = user
        if (phone != null) phones[phoneKey(areaCode, phone)] = user.username
        user
    }

    fun setPhone(user: User, areaCode: String?, phone: String) = locked {
        user.phone?.let { phones.remove(phoneKey(user.areaCode, it)) }
        user.areaCode = areaCode
        user.phone = phone
        phones[phoneKey(areaCode, phone)] = user.username
    }

    /** Sends a new 6-digit code to the phone (into [smsOutbox]) and returns it. */
    fun sendSmsCode(areaCode: String?, phone: String): String = locked {
        val code = String.format("%06d", random.nextInt(1_000_000))
        smsOutbox[phoneKey(areaCode, phone)] = code
        code
    }

    fun lastSmsCode(areaCode: String?, phone: String): String? = locked { smsOutbox[phoneKey(areaCode, phone)] }

    /** A code is good once: a right code is used up. */
    fun checkSmsCode(areaCode: String?, phone: String, code: String?): Boolean = locked {
        val key = phoneKey(areaCode, phone)
        val ok = code != null && smsOutbox[key] == code
        if (ok) smsOutbox.remove(key)
        ok
    }

    // ---------------------------------------------------------------- sessions

    /** Opens a session; timeouts in seconds (from the request) shorten the default lifetimes. */
    fun openSession(username: String, accessTimeoutSeconds: Long? = null, refreshTimeoutSeconds: Long? = null): Session = locked {
        val now = System.currentTimeMillis()
        val session = Session(username, newToken(), newToken(),
                now + (accessTimeoutSeconds?.times(1000) ?: accessTokenMillis),
                now + (refreshTimeoutSeconds?.times(1000) ?: refreshTokenMillis))
        sessionsByAccess[session.accessToken] = session
        sessionsByRefresh[session.refreshToken] = session
        session
    }

    /** The user of a live access token, or null when it is unknown or expired. */
    fun userOfAccessToken(token: String?): User? = locked {
        val session = token?.let { sessionsByAccess[it] } ?: return@locked null
        if (session.accessExpiresAt <= System.currentTimeMillis()) null else users[session.username]
    }

    /** Trades a live refresh token for a new session; the old tokens stop working. */
    fun refreshSession(refreshToken: String?, accessTimeoutSeconds: Long? = null, refreshTimeoutSeconds: Long? = null): Session? = locked {
        val old = refreshToken?.let { sessionsByRefresh[it] } ?: return@locked null
        if (old.refreshExpiresAt <= System.currentTimeMillis()) return@locked null
        sessionsByAccess.remove(old.accessToken)
        sessionsByRefresh.remove(old.refreshToken)
        openSession(old.username, accessTimeoutSeconds, refreshTimeoutSeconds)
    }

    /** Ends every access token now (refresh tokens stay good), as time passing would. */
    fun expireAccessTokens() = locked {
        sessionsByAccess.values.forEach { it.accessExpiresAt = 0 }
    }

    fun closeSessions(username: String) = locked {
        sessionsByAccess.values.removeAll { it.username == username }
        sessionsByRefresh.values.removeAll { it.username == username }
    }

    // ---------------------------------------------------------------- social graph and content

    fun isFollowing(follower: String?, followee: String): Boolean = locked {
        follower != null && follows[follower]?.contains(followee) == true
    }

    fun follow(follower: String, followee: String, on: Boolean) = locked {
        val set = follows.getOrPut(follower) { LinkedHashSet() }
        if (on) set.add(followee) else set.remove(followee)
    }

    fun addTopic(content: String, intro: String = ""): Topic = locked {
        Topic(newId(), content, intro).also { topics[it.id] = it }
    }

    fun addPost(author: String, content: String, topicId: String? = null, pictures: List<Picture> = emptyList()): Post = locked {
        Post(newId(), author, content, topicId, pictures).also { posts[it.id] = it }
    }

    fun addOfficialMessage(topicId: String, content: String): Post = locked {
        Post(newId(), "", content, topicId, type = "OFFICIAL_MESSAGE").also { posts[it.id] = it }
    }

    fun addComment(author: String, targetId: String, targetType: String, content: String, replyTo: String? = null): Comment = locked {
        Comment(newId(), targetId, targetType, author, content, replyTo).also { comments[it.id] = it }
    }

    fun commentsOf(targetId: String): List<Comment> = locked { comments.values.filter { it.targetId == targetId } }

    /** Posts newest first. */
    fun postsNewestFirst(filter: (Post) -> Boolean = { true }): List<Post> = locked {
        posts.values.filter(filter).sortedWith(compareByDescending<Post> { it.createdAt }.thenByDescending { it.id })
    }
}
