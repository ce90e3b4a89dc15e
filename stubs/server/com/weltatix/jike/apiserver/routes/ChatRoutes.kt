package com.weltatix.jike.apiserver.routes

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.weltatix.jike.apiserver.Call
import com.weltatix.jike.apiserver.Reply
import com.weltatix.jike.apiserver.RouteModule
import com.weltatix.jike.apiserver.RouteTable
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.Views

/**
 * Chat, comments and notifications (chat part): conversations (private and group chats, their
 * members and settings), chat messages (sent ones are pushed over the socket as the event
 * "chatMessage"), comments on any target with replies, likes and threads, the notifications and
 * system notifications of a user, and the users to mention. Every answer comes from the server's
 * state (users, follows, posts, comments, chatMessages) and [ChatState].
 */
object ChatRoutes : RouteModule {

    class Member(val username: String, var membership: String = "MEMBER") {
        var silent = false
        /** the last message this member has read */
        var lastReadId: String? = null
        /** hidden from the member's lists until the next message arrives */
        var deleted = false
    }

    class Conversation(val id: String, val type: String, var name: String = "", var intro: String = "",
                       var avatarUrl: String? = null, val topicId: String? = null,
                       val createdAt: Long = System.currentTimeMillis()) {
        val members = LinkedHashMap<String, Member>()
        fun activeMembers() = members.values.filter { it.membership != "KICKED" }
    }

    class Invitation(val id: String, val title: String, val subtitle: String, val topicId: String? = null) {
        var used = false
    }

    class SystemNotification(val id: String, val username: String, val title: String, val content: String,
                             val url: String? = null, val createdAt: Long = System.currentTimeMillis())

    /** What this file keeps beside the server's users, follows, posts, comments and chat messages. */
    class ChatState {
        val conversations = LinkedHashMap<String, Conversation>()
        val invitations = LinkedHashMap<String, Invitation>()
        /** comment id to the keys of its pictures */
        val commentPictures = HashMap<String, List<String>>()
        /** (comment id, username) to when the user liked it */
        val commentLikedAt = HashMap<Pair<String, String>, Long>()
        val removedComments: MutableSet<String> = HashSet()
        /** username to when it last read its notifications */
        val notificationsSeenAt = HashMap<String, Long>()
        /** (username, notification id) pairs the user stopped */
        val stoppedNotifications: MutableSet<Pair<String, String>> = HashSet()
        val systemNotifications = ArrayList<SystemNotification>()
        val systemNotificationsSeenAt = HashMap<String, Long>()
    }

    fun chatState(state: ServerState): ChatState = state.ext(ChatState::class.java) { ChatState() }

    // ---------------------------------------------------------------- seeding (tests, start command)

    /** An invitation to create a group chat, as a link would carry it. */
    fun addInvitation(state: ServerState, title: String, subtitle: String = "", topicId: String? = null): Invitation = state.locked {
        Invitation(newId(), title, subtitle, topicId).also { chatState(this).invitations[it.id] = it }
    }

    fun addSystemNotification(state: ServerState, username: String, title: String, content: String, url: String? = null): SystemNotification = state.locked {
        SystemNotification(newId(), username, title, content, url).also { chatState(this).systemNotifications += it }
    }

    /** The private conversation of two users, made on first use. */
    fun privateConversation(state: ServerState, a: String, b: String): Conversation = state.locked {
        val cs = chatState(this)
        cs.conversations.values.firstOrNull { it.type == "PRIVATE_CHAT" && it.members.keys == setOf(a, b) }
                ?: Conversation(newId(), "PRIVATE_CHAT").also {
                    it.members[a] = Member(a)
                    it.members[b] = Member(b)
                    cs.conversations[it.id] = it
                }
    }

    /**
     * Adds a message from [sender] to the conversation (as if sent), hands it to the members' lists
     * again and pushes it over the socket. Returns the message.
     */
    fun postMessage(state: ServerState, conversation: Conversation, sender: String, type: String, payload: JsonObject,
                    echo: JsonElement? = null): ServerState.ChatMessage {
        val message = state.locked {
            val m = ServerState.ChatMessage(newId(), conversation.id, sender, type, payload.toString())
            chatMessages += m
            conversation.members.values.forEach { it.deleted = false }
            // the sender has read what it sent
            conversation.members[sender]?.lastReadId = m.id
            m
        }
        val json = RouteTable.gson.toJson(renderMessage(state, message, sender, echo))
        SocketRoutes.emit(state, "chatMessage", json)
        return message
    }

    // ---------------------------------------------------------------- rendering

    private fun messagesOf(state: ServerState, conversationId: String) = state.locked { chatMessages.filter { it.conversationId == conversationId } }

    private fun payloadOf(m: ServerState.ChatMessage): JsonObject =
            RouteTable.gson.fromJson(m.content, JsonObject::class.java) ?: JsonObject()

    private fun describe(m: ServerState.ChatMessage): String = when (m.type) {
        "text", "system" -> payloadOf(m).get("text")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        "image" -> "[图片]"
        "sticker" -> "[表情]"
        "card", "link" -> "[链接]"
        else -> ""
    }

    fun renderMessage(state: ServerState, m: ServerState.ChatMessage, viewer: String?, echo: JsonElement? = null): Map<String, Any?> = state.locked {
        val payload = payloadOf(m)
        // an uploaded picture comes back as the picture the app shows
        payload.get("pictureKey")?.takeIf { it.isJsonPrimitive && !payload.has("picture") }?.let {
            payload.add("picture", RouteTable.gson.toJsonTree(Views.picture(ServerState.Picture(it.asString))))
        }
        val conversation = chatState(this).conversations[m.conversationId]
        linkedMapOf(
                "id" to m.id,
                "conversationId" to m.conversationId,
                "conversationType" to conversation?.type,
                "type" to m.type,
                "payload" to payload,
                "description" to describe(m),
                "user" to users[m.sender]?.takeIf { m.type != "system" }?.let { Views.user(this, it, viewer) },
                "echo" to echo,
                "createdAt" to m.createdAt)
    }

    private fun unreadCount(state: ServerState, c: Conversation, viewer: String): Int {
        val messages = messagesOf(state, c.id)
        val lastRead = c.members[viewer]?.lastReadId
        val from = lastRead?.let { id -> messages.indexOfFirst { it.id == id } + 1 } ?: 0
        return messages.drop(from).count { it.sender != viewer && it.type != "system" }
    }

    /** A private chat is a poke for the viewer while only the other one has written. */
    private fun privateStatus(state: ServerState, c: Conversation, viewer: String): String {
        val messages = messagesOf(state, c.id)
        val viewerWrote = messages.any { it.sender == viewer }
        val otherWrote = messages.any { it.sender != viewer && it.type != "system" }
        return if (otherWrote && !viewerWrote) "poke" else "chat"
    }

    /** Each member's status, as the app reads it: a member is at "poke" while only it has written. */
    private fun statusMap(state: ServerState, c: Conversation): Map<String, String> =
            c.members.keys.associateWith { member -> privateStatus(state, c, (c.members.keys - member).firstOrNull() ?: member) }

    fun renderConversation(state: ServerState, c: Conversation, viewer: String): Map<String, Any?> = state.locked {
        val last = messagesOf(this, c.id).lastOrNull()
        val me = c.members[viewer]
        val base = linkedMapOf<String, Any?>(
                "type" to c.type,
                "id" to c.id,
                "membership" to me?.membership,
                "status" to "NORMAL",
                "silent" to (me?.silent ?: false),
                "unreadCount" to unreadCount(this, c, viewer),
                "description" to (last?.let { describe(it) } ?: ""),
                "updatedAt" to (last?.createdAt ?: c.createdAt))
        if (c.type == "PRIVATE_CHAT") {
            val other = users[c.members.keys.first { it != viewer }]
            base["name"] = other?.screenName
            base["user"] = other?.let { Views.user(this, it, viewer) }
            base["picture"] = other?.avatarUrl?.let { Views.picture(ServerState.Picture(it)) }
            base["statusMap"] = statusMap(this, c)
        } else {
            val active = c.activeMembers()
            base["name"] = c.name
            base["intro"] = c.intro
            base["picture"] = c.avatarUrl?.let { Views.picture(ServerState.Picture(it)) }
            base["membersCount"] = active.size
            base["members"] = active.take(9).mapNotNull { users[it.username] }.map { Views.user(this, it, viewer) }
            base["topic"] = c.topicId?.let { topics[it] }?.let { Views.topic(this, it, viewer) }
            base["statusMap"] = emptyMap<String, String>()
        }
        base
    }

    // ---------------------------------------------------------------- lookups

    private fun conversationOf(call: Call, key: String = "id"): Conversation {
        val id = call.need(key)
        return call.state.locked { chatState(this).conversations[id] } ?: throw Reply.Failure(Reply.error(404, "对话不存在"))
    }

    /** A group anyone may look at (its cover), or a conversation the caller belongs to. */
    private fun visibleConversation(call: Call): Conversation =
            conversationOf(call).takeIf { it.type == "GROUP_CHAT" } ?: joinedConversation(call)

    /** A conversation the caller belongs to (a kicked member may still read it). */
    private fun joinedConversation(call: Call, key: String = "id"): Conversation {
        val c = conversationOf(call, key)
        if (c.members[call.me.username] == null) throw Reply.Failure(Reply.error(403, "你不在这个对话中"))
        return c
    }

    private fun ownedGroup(call: Call): Conversation {
        val c = joinedConversation(call)
        if (c.type != "GROUP_CHAT" || c.members[call.me.username]?.membership != "OWNER") {
            throw Reply.Failure(Reply.error(403, "只有群主可以修改"))
        }
        return c
    }

    /** The conversation a send or status call names: by id, or the private chat with recipientUsername. */
    private fun targetConversation(call: Call, idKey: String): Conversation? {
        if (call.has(idKey) && !call.str(idKey).isNullOrEmpty()) return joinedConversation(call, idKey)
        val recipient = call.str("recipientUsername") ?: throw Reply.Failure(Reply.error(400, "缺少参数 $idKey"))
        if (call.state.locked { users[recipient] } == null) throw Reply.Failure(Reply.error(404, "用户不存在"))
        return call.state.locked {
            chatState(this).conversations.values.firstOrNull { it.type == "PRIVATE_CHAT" && it.members.keys == setOf(call.me.username, recipient) }
        }
    }

    private fun visibleConversations(call: Call, filter: (Conversation) -> Boolean): List<Conversation> = call.state.locked {
        val me = call.me.username
        chatState(this).conversations.values
                .filter { c -> c.members[me]?.let { !it.deleted } == true && filter(c) }
                .sortedByDescending { c -> messagesOf(this, c.id).lastOrNull()?.createdAt ?: c.createdAt }
    }

    private fun systemMessage(state: ServerState, c: Conversation, text: String) {
        postMessage(state, c, "", "system", JsonObject().apply { addProperty("text", text) })
    }

    private fun screenName(state: ServerState, username: String) = state.locked { users[username]?.screenName ?: username }

    private fun usersPage(call: Call, list: List<ServerState.User>): Reply {
        val size = call.int("limit")?.takeIf { it > 0 } ?: 20
        return Reply.ok(Views.page(list, call.str("loadMoreKey"), { it.username }, size) { Views.user(call.state, it, call.me.username) })
    }

    // ---------------------------------------------------------------- comments

    private fun commentLevel(c: ServerState.Comment) = if (c.replyToCommentId == null) 1 else 2

    /** The primary comment a comment belongs to (itself for a primary one). */
    private fun primaryOf(state: ServerState, c: ServerState.Comment): ServerState.Comment = state.locked {
        var cur = c
        while (cur.replyToCommentId != null) cur = comments[cur.replyToCommentId] ?: break
        cur
    }

    /** A thread is a reply to a primary comment and the replies below it, named by that first reply. */
    private fun threadOf(state: ServerState, c: ServerState.Comment): String = state.locked {
        var cur = c
        var parent = cur.replyToCommentId?.let { comments[it] }
        while (parent != null && parent.replyToCommentId != null) {
            cur = parent
            parent = cur.replyToCommentId?.let { comments[it] }
        }
        cur.id
    }

    private fun liveComments(state: ServerState): List<ServerState.Comment> = state.locked {
        val removed = chatState(this).removedComments
        comments.values.filter { it.id !in removed }
    }

    private fun repliesOf(state: ServerState, primary: ServerState.Comment) =
            liveComments(state).filter { it.replyToCommentId != null && primaryOf(state, it).id == primary.id }

    private fun targetAuthor(state: ServerState, targetId: String): String? = state.locked {
        posts[targetId]?.author ?: comments[targetId]?.author
    }

    fun renderComment(state: ServerState, c: ServerState.Comment, viewer: String?, withReplies: Boolean = true): Map<String, Any?> = state.locked {
        val view = LinkedHashMap(Views.comment(this, c, viewer))
        val replyTo = c.replyToCommentId?.let { comments[it] }
        // a reply to the primary comment shows no "reply to" prefix; a reply to a reply does
        view["replyToComment"] = replyTo?.takeIf { it.replyToCommentId != null }?.let { renderComment(this, it, viewer, false) }
        view["level"] = commentLevel(c)
        view["threadId"] = threadOf(this, c)
        view["status"] = "NORMAL"
        view["pictures"] = chatState(this).commentPictures[c.id].orEmpty().map { Views.picture(ServerState.Picture(it)) }
        view["enablePictureComments"] = true
        view["deletable"] = viewer != null && (viewer == c.author || viewer == targetAuthor(this, c.targetId))
        view["hidable"] = viewer != null && viewer == targetAuthor(this, c.targetId)
        if (commentLevel(c) == 1) {
            val replies = repliesOf(this, c)
            view["replyCount"] = replies.size
            if (withReplies) {
                view["hotReplies"] = replies.sortedByDescending { it.likedBy.size }.take(2).map { renderComment(this, it, viewer, false) }
            }
        }
        view
    }

    /**
     * The comments a feed row shows under an item (Message.attachedComments): its three most liked
     * primary comments, the newest first among equals.
     */
    fun attachedComments(state: ServerState, targetId: String, viewer: String?): List<Map<String, Any?>> =
            liveComments(state).filter { it.targetId == targetId && it.replyToCommentId == null }
                    .sortedWith(compareByDescending<ServerState.Comment> { it.likedBy.size }.thenByDescending { it.createdAt })
                    .take(3).map { renderComment(state, it, viewer, false) }

    private fun commentOf(call: Call, key: String = "id"): ServerState.Comment {
        val id = call.need(key)
        return call.state.locked { comments[id]?.takeIf { it.id !in chatState(this).removedComments } }
                ?: throw Reply.Failure(Reply.error(404, "评论已删除"))
    }

    private fun commentsPage(call: Call, list: List<ServerState.Comment>, vararg extra: Pair<String, Any?>): Reply {
        val page = Views.page(list, call.str("loadMoreKey"), { it.id }, call.int("limit")?.takeIf { it > 0 } ?: 20) {
            renderComment(call.state, it, call.me.username)
        }
        return Reply.ok(LinkedHashMap(page).apply { putAll(extra) })
    }

    // ---------------------------------------------------------------- notifications

    private class Note(val id: String, val time: Long, val view: Map<String, Any?>)

    private fun referenceOfTarget(state: ServerState, targetId: String, targetType: String): Map<String, Any?>? = state.locked {
        posts[targetId]?.let { p ->
            linkedMapOf("type" to p.type, "id" to p.id, "content" to p.content, "targetType" to p.type,
                    "status" to "NORMAL", "referenceImageUrl" to p.pictures.firstOrNull()?.url)
        } ?: comments[targetId]?.let { c ->
            linkedMapOf("type" to "COMMENT", "id" to c.id, "content" to c.content, "targetType" to c.targetType,
                    "status" to "NORMAL")
        } ?: linkedMapOf<String, Any?>("type" to targetType, "id" to targetId, "content" to "", "targetType" to targetType,
                "status" to "NORMAL")
    }

    private fun notificationsOf(state: ServerState, me: String): List<Note> = state.locked {
        val cs = chatState(this)
        val notes = ArrayList<Note>()
        fun note(id: String, time: Long, action: Map<String, Any?>, reference: Map<String, Any?>?, link: String? = null) {
            notes += Note(id, time, linkedMapOf(
                    "type" to "NOTIFICATION",
                    "id" to id,
                    "updatedAt" to time,
                    "linkUrl" to link,
                    "actionItem" to action,
                    "referenceItem" to reference,
                    "stoppable" to (reference != null),
                    "stopped" to ((me to id) in cs.stoppedNotifications)))
        }
        val meUser = users[me]
        for (c in liveComments(this)) {
            if (c.author == me) continue
            val replyTo = c.replyToCommentId?.let { comments[it] }
            // a comment on my post, or a reply to my comment
            val mine = if (replyTo != null) replyTo.author == me else targetAuthor(this, c.targetId) == me
            if (!mine) continue
            val action = linkedMapOf(
                    "type" to "COMMENT", "id" to c.id, "content" to c.content,
                    "users" to listOfNotNull(users[c.author]?.let { Views.user(this, it, me) }), "usersCount" to 1,
                    "targetId" to c.targetId, "targetType" to c.targetType, "status" to "NORMAL",
                    "enablePictureComments" to true, "sourceType" to "COMMENT",
                    "pictures" to cs.commentPictures[c.id].orEmpty().map { Views.picture(ServerState.Picture(it)) })
            val reference = if (replyTo != null) referenceOfTarget(this, replyTo.id, "COMMENT") else referenceOfTarget(this, c.targetId, c.targetType)
            note("comment:${c.id}", c.createdAt, action, reference)
        }
        for (c in liveComments(this).filter { it.author == me && it.likedBy.any { u -> u != me } }) {
            val likers = c.likedBy.filter { it != me }
            val time = likers.maxOf { cs.commentLikedAt[c.id to it] ?: c.createdAt }
            val action = linkedMapOf("type" to "LIKE", "id" to c.id, "content" to "",
                    "users" to likers.reversed().mapNotNull { users[it] }.map { Views.user(this, it, me) },
                    "usersCount" to likers.size, "targetId" to c.id, "targetType" to "COMMENT", "status" to "NORMAL")
            note("like:${c.id}", time, action, referenceOfTarget(this, c.id, "COMMENT"))
        }
        for (p in posts.values.filter { it.author == me && it.likedBy.any { u -> u != me } }) {
            val likers = p.likedBy.filter { it != me }
            val action = linkedMapOf("type" to "LIKE", "id" to p.id, "content" to "",
                    "users" to likers.reversed().mapNotNull { users[it] }.map { Views.user(this, it, me) },
                    "usersCount" to likers.size, "targetId" to p.id, "targetType" to p.type, "status" to "NORMAL")
            note("like:${p.id}", p.createdAt, action, referenceOfTarget(this, p.id, p.type))
        }
        for ((follower, followees) in follows) {
            if (me !in followees || follower == me) continue
            val user = users[follower] ?: continue
            val action = linkedMapOf("type" to "FOLLOW", "id" to follower, "content" to "",
                    "users" to listOf(Views.user(this, user, me)), "usersCount" to 1, "status" to "NORMAL")
            note("follow:$follower", meUser?.createdAt ?: 0L, action, null)
        }
        notes.sortedWith(compareByDescending<Note> { it.time }.thenByDescending { it.id })
    }

    // ---------------------------------------------------------------- routes

    override fun register(routes: RouteTable) {
        registerConversations(routes)
        registerMessages(routes)
        registerComments(routes)
        registerNotifications(routes)
    }

    private fun registerConversations(routes: RouteTable) {
        // the conversation list: group chats and private chats past the poke stage
        routes.user("/interactiveMessages/list") { call ->
            val me = call.me.username
            val list = visibleConversations(call) { it.type == "GROUP_CHAT" || privateStatus(call.state, it, me) == "chat" }
            val page = Views.page(list, call.str("loadMoreKey"), { it.id }) { renderConversation(call.state, it, me) }
            val pokes = visibleConversations(call) { it.type == "PRIVATE_CHAT" && privateStatus(call.state, it, me) == "poke" }
            val stats = call.state.locked {
                linkedMapOf(
                        "unreadChatMessagesCount" to list.filter { it.members[me]?.silent != true }.sumOf { unreadCount(this, it, me) },
                        "hasNewPokes" to pokes.any { unreadCount(this, it, me) > 0 },
                        "hasUnreadSilentChatMessages" to list.any { it.members[me]?.silent == true && unreadCount(this, it, me) > 0 })
            }
            Reply.ok(linkedMapOf("success" to true, "conversations" to page["data"], "loadMoreKey" to page["loadMoreKey"],
                    "unreadStats" to stats))
        }
        routes.user("/pokes/list") { call ->
            val me = call.me.username
            val list = visibleConversations(call) { it.type == "PRIVATE_CHAT" && privateStatus(call.state, it, me) == "poke" }
            Reply.ok(Views.page(list, call.str("loadMoreKey"), { it.id }) { renderConversation(call.state, it, me) })
        }
        // one conversation comes without an unread count: the app counts the pushed message that
        // made it fetch the conversation itself (ChatSender.receiveMessage); counts come with lists
        routes.user("/conversations/get") { call ->
            val data = renderConversation(call.state, visibleConversation(call), call.me.username) - "unreadCount"
            Reply.ok(linkedMapOf("success" to true, "data" to data))
        }
        routes.user("/conversations/status") { call ->
            val me = call.me.username
            val c = targetConversation(call, "id")
            val recipient = call.str("recipientUsername") ?: c?.members?.keys?.firstOrNull { it != me }
            Reply.ok(linkedMapOf(
                    "success" to true,
                    "conversationId" to c?.id,
                    "name" to (c?.name?.takeIf { it.isNotEmpty() } ?: recipient?.let { screenName(call.state, it) }),
                    "status" to "NORMAL",
                    "membership" to c?.members?.get(me)?.membership,
                    "statusMap" to (c?.takeIf { it.type == "PRIVATE_CHAT" }?.let { statusMap(call.state, it) }
                            ?: recipient?.let { mapOf(it to "chat", me to "chat") } ?: emptyMap())))
        }
        routes.user("/conversations/read") { call ->
            val c = joinedConversation(call)
            call.state.locked { c.members[call.me.username]?.lastReadId = messagesOf(this, c.id).lastOrNull()?.id }
            Reply.success()
        }
        routes.user("/conversations/delete") { call ->
            val c = joinedConversation(call)
            call.state.locked { c.members[call.me.username]?.deleted = true }
            Reply.success()
        }
        routes.user("/conversations/edit") { call ->
            val c = ownedGroup(call)
            call.str("name")?.let { name ->
                if (name.isBlank()) return@user Reply.error(400, "群名称不能为空")
                call.state.locked { c.name = name }
                systemMessage(call.state, c, "${screenName(call.state, call.me.username)} 修改群名为「$name」")
            }
            call.str("intro")?.let { intro -> call.state.locked { c.intro = intro } }
            call.str("avatarKey")?.let { key -> call.state.locked { c.avatarUrl = key } }
            Reply.success()
        }
        routes.user("/conversations/updateSettings") { call ->
            val c = joinedConversation(call)
            call.bool("silent")?.let { silent -> call.state.locked { c.members[call.me.username]?.silent = silent } }
            Reply.success()
        }
        routes.user("/conversations/members/list") { call ->
            val c = visibleConversation(call)
            usersPage(call, call.state.locked { c.activeMembers().mapNotNull { users[it.username] } })
        }
        routes.user("/conversations/members/listAll") { call ->
            val c = joinedConversation(call)
            val all = call.state.locked { c.activeMembers().mapNotNull { users[it.username] } }
            Reply.ok(linkedMapOf("success" to true, "data" to all.map { Views.user(call.state, it, call.me.username) }))
        }
        routes.user("/conversations/searchGroupChatMember") { call ->
            val c = joinedConversation(call, "conversationId")
            val keyword = call.str("keyword").orEmpty()
            usersPage(call, call.state.locked {
                c.activeMembers().mapNotNull { users[it.username] }
                        .filter { it.screenName.contains(keyword, true) || it.username.contains(keyword, true) }
            })
        }
        routes.user("/conversations/join") { call ->
            val c = conversationOf(call)
            val me = call.me.username
            if (c.type != "GROUP_CHAT") return@user Reply.error(400, "不能加入私聊")
            when (c.members[me]?.membership) {
                "KICKED" -> return@user Reply.error(403, "你已被移出该群")
                null -> {
                    call.state.locked { c.members[me] = Member(me) }
                    systemMessage(call.state, c, "${screenName(call.state, me)} 加入了群聊")
                }
            }
            Reply.success()
        }
        routes.user("/conversations/leave") { call ->
            val c = joinedConversation(call)
            val me = call.me.username
            if (c.type != "GROUP_CHAT") return@user Reply.error(400, "不能退出私聊")
            call.state.locked {
                c.members.remove(me)
                // the group passes to the longest member when the owner leaves
                if (c.members.values.none { it.membership == "OWNER" }) {
                    c.activeMembers().firstOrNull()?.membership = "OWNER"
                }
            }
            systemMessage(call.state, c, "${screenName(call.state, me)} 退出了群聊")
            Reply.success()
        }
        routes.user("/conversations/members/kickout") { call ->
            val c = ownedGroup(call)
            val username = call.need("username")
            val member = c.members[username]?.takeIf { it.membership == "MEMBER" }
                    ?: return@user Reply.error(400, "该用户不是群成员")
            call.state.locked { member.membership = "KICKED" }
            systemMessage(call.state, c, "${screenName(call.state, username)} 被移出了群聊")
            Reply.success()
        }
        routes.user("/conversations/groupChatCreationInvitations/get") { call ->
            val id = call.need("id")
            val invitation = call.state.locked { chatState(this).invitations[id] }?.takeIf { !it.used }
                    ?: return@user Reply.error(404, "邀请已失效")
            Reply.ok(linkedMapOf("success" to true, "data" to linkedMapOf("title" to invitation.title, "subtitle" to invitation.subtitle)))
        }
        routes.user("/conversations/createGroupChat") { call ->
            val invitationId = call.need("invitationId")
            val name = call.str("name")?.trim().orEmpty()
            if (name.isEmpty()) return@user Reply.error(400, "群名称不能为空")
            val me = call.me.username
            val c = call.state.locked {
                val cs = chatState(this)
                val invitation = cs.invitations[invitationId]?.takeIf { !it.used }
                        ?: throw Reply.Failure(Reply.error(404, "邀请已失效"))
                invitation.used = true
                Conversation(newId(), "GROUP_CHAT", name, call.str("intro").orEmpty(), call.str("avatarKey"), invitation.topicId).also {
                    it.members[me] = Member(me, "OWNER")
                    cs.conversations[it.id] = it
                }
            }
            systemMessage(call.state, c, "${screenName(call.state, me)} 创建了群聊")
            Reply.ok(linkedMapOf("success" to true, "data" to renderConversation(call.state, c, me)))
        }
        routes.user("/conversations/listGroupChatsByTopic") { call ->
            val topicId = call.need("topicId")
            val prior = call.str("priorGroupChatId")
            val list = call.state.locked { chatState(this).conversations.values.filter { it.type == "GROUP_CHAT" && it.topicId == topicId } }
                    .sortedByDescending { it.id == prior }
            Reply.ok(Views.page(list, call.str("loadMoreKey"), { it.id }) { renderConversation(call.state, it, call.me.username) })
        }
        // whom to share with: my group chats, then the users I follow or chat with
        routes.user("/conversations/listContacts") { call ->
            val me = call.me.username
            val groups = visibleConversations(call) { it.type == "GROUP_CHAT" && it.members[me]?.membership != "KICKED" }
            val people = call.state.locked {
                val partners = visibleConversations(call) { it.type == "PRIVATE_CHAT" }.flatMap { it.members.keys }
                (partners + follows[me].orEmpty()).filter { it != me }.distinct().mapNotNull { users[it] }
            }
            val items: List<Pair<String, () -> Any?>> = groups.map { c -> c.id to { renderConversation(call.state, c, me) } } +
                    people.map { u -> u.username to { Views.user(call.state, u, me) } }
            Reply.ok(Views.page(items, call.str("loadMoreKey"), { it.first }) { it.second() })
        }
    }

    private fun registerMessages(routes: RouteTable) {
        routes.user("/chatMessages/list") { call ->
            val me = call.me.username
            val c = targetConversation(call, "conversationId")
                    ?: return@user Reply.ok(linkedMapOf("success" to true, "data" to emptyList<Any>(), "unreadCount" to 0))
            val all = messagesOf(call.state, c.id)
            val size = call.int("limit")?.takeIf { it > 0 } ?: 20
            val key = call.json("loadMoreKey")?.takeIf { it.isJsonObject }?.asJsonObject
            val maxId = key?.get("maxId")?.takeIf { !it.isJsonNull }?.asString
            val minId = key?.get("minId")?.takeIf { !it.isJsonNull }?.asString
            // pages go oldest first; maxId asks for what came after it, minId for what came before
            val (page, nextKey) = when {
                maxId != null -> {
                    val from = all.indexOfFirst { it.id == maxId } + 1
                    val page = all.drop(from).take(size)
                    page to page.lastOrNull()?.takeIf { from + page.size < all.size }?.let { mapOf("maxId" to it.id) }
                }
                else -> {
                    val end = minId?.let { id -> all.indexOfFirst { it.id == id }.takeIf { it >= 0 } } ?: all.size
                    val start = maxOf(0, end - size)
                    val page = all.subList(start, end)
                    page to page.firstOrNull()?.takeIf { start > 0 }?.let { mapOf("minId" to it.id) }
                }
            }
            Reply.ok(linkedMapOf(
                    "success" to true,
                    "data" to page.map { renderMessage(call.state, it, me) },
                    "loadMoreKey" to nextKey,
                    "unreadCount" to unreadCount(call.state, c, me),
                    "lastReadMessageId" to c.members[me]?.lastReadId))
        }
        routes.user("/chatMessages/send") { call ->
            val me = call.me.username
            val type = call.need("type")
            val payload = call.json("payload")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            if (type == "text" && payload.get("text")?.takeIf { it.isJsonPrimitive }?.asString.isNullOrBlank()) {
                return@user Reply.error(400, "消息不能为空")
            }
            if ((type == "image" || type == "card") && payload.get("pictureKey")?.takeIf { it.isJsonPrimitive } == null) {
                return@user Reply.error(400, "图片上传失败")
            }
            val c = targetConversation(call, "conversationId")
                    ?: privateConversation(call.state, me, call.need("recipientUsername"))
            if (c.members[me]?.membership == "KICKED") return@user Reply.error(403, "你已被移出该群")
            val message = postMessage(call.state, c, me, type, payload, call.json("echo"))
            Reply.ok(linkedMapOf("success" to true, "data" to renderMessage(call.state, message, me, call.json("echo"))))
        }
    }

    private fun registerComments(routes: RouteTable) {
        routes.user("/comments/get") { call ->
            Reply.ok(linkedMapOf("success" to true, "data" to renderComment(call.state, commentOf(call), call.me.username)))
        }
        // primary comments of a target, newest first; the most liked ones come as hot comments
        routes.user("/comments/listPrimary") { call ->
            val targetId = call.need("targetId")
            val primary = liveComments(call.state).filter { it.targetId == targetId && it.replyToCommentId == null }
                    .sortedByDescending { it.createdAt }
            val hot = if (call.has("loadMoreKey")) emptyList() else primary.filter { it.likedBy.isNotEmpty() }
                    .sortedByDescending { it.likedBy.size }.take(3)
            commentsPage(call, primary, "hotComments" to hot.map { renderComment(call.state, it, call.me.username) })
        }
        // the replies of a primary comment (by likes or time), or the comments of a thread
        routes.user("/comments/list") { call ->
            val list = when {
                call.has("primaryCommentId") -> {
                    val primary = commentOf(call, "primaryCommentId")
                    val replies = repliesOf(call.state, primary)
                    if (call.str("order") == "LIKES") replies.sortedWith(compareByDescending<ServerState.Comment> { it.likedBy.size }.thenBy { it.createdAt })
                    else replies.sortedBy { it.createdAt }
                }
                call.has("threadId") -> {
                    val threadId = call.need("threadId")
                    liveComments(call.state).filter { it.replyToCommentId != null && threadOf(call.state, it) == threadId }.sortedBy { it.createdAt }
                }
                call.has("targetId") -> liveComments(call.state).filter { it.targetId == call.str("targetId") }.sortedByDescending { it.createdAt }
                else -> return@user Reply.error(400, "缺少参数 targetId")
            }
            commentsPage(call, list)
        }
        routes.user("/comments/add") { call ->
            val me = call.me.username
            val targetId = call.need("targetId")
            val targetType = call.need("targetType")
            val content = call.str("content")?.trim().orEmpty()
            val pictures = call.json("pictureKeys")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
            if (content.isEmpty() && pictures.isEmpty()) return@user Reply.error(400, "评论内容不能为空")
            val replyTo = call.str("replyToCommentId")?.let { commentOf(call, "replyToCommentId") }
            if (replyTo != null && replyTo.targetId != targetId) return@user Reply.error(400, "回复的评论不属于该内容")
            val comment = call.state.addComment(me, targetId, targetType, content, replyTo?.id)
            call.state.locked {
                if (pictures.isNotEmpty()) chatState(this).commentPictures[comment.id] = pictures
                // synced to my posts as a repost of the target
                if (call.bool("syncToPersonalUpdates") == true && posts[targetId] != null) {
                    ServerState.Post(newId(), me, content, type = "REPOST", repostOf = targetId).also { posts[it.id] = it }
                    posts[targetId]?.let { it.repostCount++ }
                }
            }
            Reply.ok(linkedMapOf("success" to true, "data" to renderComment(call.state, comment, me)))
        }
        routes.user("/comments/remove") { call ->
            val comment = commentOf(call)
            val me = call.me.username
            if (me != comment.author && me != targetAuthor(call.state, comment.targetId)) return@user Reply.error(403, "不能删除别人的评论")
            call.state.locked {
                val cs = chatState(this)
                // a primary comment takes its replies with it
                cs.removedComments += comment.id
                if (comment.replyToCommentId == null) cs.removedComments += repliesOf(this, comment).map { it.id }
            }
            Reply.success()
        }
        routes.user("/comments/hide") { call ->
            val comment = commentOf(call)
            if (call.me.username != targetAuthor(call.state, comment.targetId)) return@user Reply.error(403, "不能隐藏这条评论")
            call.state.locked { chatState(this).removedComments += comment.id }
            Reply.success()
        }
        for (liked in listOf(true, false)) {
            routes.user(if (liked) "/comments/like" else "/comments/unlike") { call ->
                val comment = commentOf(call)
                val me = call.me.username
                call.state.locked {
                    if (liked) {
                        if (comment.likedBy.add(me)) chatState(this).commentLikedAt[comment.id to me] = System.currentTimeMillis()
                    } else {
                        comment.likedBy.remove(me)
                    }
                    Unit
                }
                Reply.success()
            }
        }
        routes.user("/comments/listLikedUsers") { call ->
            val comment = commentOf(call)
            usersPage(call, call.state.locked { comment.likedBy.reversed().mapNotNull { users[it] } })
        }
        // comments are open on every target that exists; a reply needs its comment
        routes.user("/comments/checkCommentPermission") { call ->
            call.str("replyToCommentId")?.let { commentOf(call, "replyToCommentId") }
            Reply.success()
        }
        routes.user("/personalUpdate/personalUpdate2UserPost") { call ->
            val post = call.state.locked { posts[call.need("id")] } ?: return@user Reply.error(404, "动态不存在")
            Reply.success("id" to post.id, "type" to post.type)
        }
    }

    private fun registerNotifications(routes: RouteTable) {
        routes.user("/notifications/list") { call ->
            val me = call.me.username
            val notes = notificationsOf(call.state, me)
            // the first page marks everything read
            if (!call.has("loadMoreKey")) call.state.locked { chatState(this).notificationsSeenAt[me] = System.currentTimeMillis() }
            Reply.ok(Views.page(notes, call.str("loadMoreKey"), { it.id }) { it.view })
        }
        routes.user("/notifications/unread") { call ->
            val me = call.me.username
            val seen = call.state.locked { chatState(this).notificationsSeenAt[me] } ?: 0L
            val unread = notificationsOf(call.state, me).filter { it.time > seen }
            Reply.ok(linkedMapOf("success" to true, "unreadCount" to unread.size, "id" to unread.firstOrNull()?.id,
                    "description" to if (unread.isEmpty()) "" else "${unread.size} 条新通知", "withPopUp" to false))
        }
        for (stop in listOf(true, false)) {
            routes.user(if (stop) "/notifications/stopNotification" else "/notifications/resumeNotification") { call ->
                val key = call.me.username to call.need("id")
                call.state.locked { chatState(this).stoppedNotifications.apply { if (stop) add(key) else remove(key) } }
                Reply.success()
            }
        }
        // mentions are never merged here, so the merged list of one is empty
        routes.user("/notifications/listMergedMentions") { call ->
            call.need("startNotificationId")
            Reply.ok(Views.page(emptyList<Any>(), null, { "" }) { it })
        }
        routes.user("/systemNotifications/list") { call ->
            val me = call.me.username
            val list = call.state.locked { chatState(this).systemNotifications.filter { it.username == me }.sortedByDescending { it.createdAt } }
            if (!call.has("loadMoreKey")) call.state.locked { chatState(this).systemNotificationsSeenAt[me] = System.currentTimeMillis() }
            Reply.ok(Views.page(list, call.str("loadMoreKey"), { it.id }) {
                linkedMapOf("id" to it.id, "title" to it.title, "content" to it.content, "url" to it.url, "createdAt" to it.createdAt)
            })
        }
        routes.user("/systemNotifications/unread") { call ->
            val me = call.me.username
            val count = call.state.locked {
                val seen = chatState(this).systemNotificationsSeenAt[me] ?: 0L
                chatState(this).systemNotifications.count { it.username == me && it.createdAt > seen }
            }
            Reply.success("unreadCount" to count)
        }
        // whom to mention: the users I follow, then those I chat with
        routes.user("/mentions/listMentionUsers") { call ->
            val me = call.me.username
            val users = call.state.locked {
                val partners = visibleConversations(call) { true }.flatMap { it.members.keys }
                (follows[me].orEmpty() + partners).filter { it != me }.distinct().mapNotNull { users[it] }
            }
            usersPage(call, users)
        }
    }
}
