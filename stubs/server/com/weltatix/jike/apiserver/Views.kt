package com.weltatix.jike.apiserver

/**
 * The state's entities in the JSON shape the app reads (data/server/meta: User, Topic, Picture,
 * OriginalPost, Comment; times as epoch milliseconds). `viewer` is the username asking: flags such
 * as following, liked or isLoginUser are answered for that user. Route files of all parts share
 * these.
 */
object Views {

    fun picture(p: ServerState.Picture): Map<String, Any?> = linkedMapOf(
            "picUrl" to p.url, "middlePicUrl" to p.url, "smallPicUrl" to p.url, "thumbnailUrl" to p.url,
            "width" to p.width, "height" to p.height, "format" to p.format)

    private fun pictureOf(url: String?) = url?.let { picture(ServerState.Picture(it)) }

    fun user(state: ServerState, u: ServerState.User, viewer: String?): Map<String, Any?> = state.locked {
        val self = viewer == u.username
        linkedMapOf(
                "type" to "USER",
                "id" to u.id,
                "username" to u.username,
                "screenName" to u.screenName,
                "bio" to u.bio,
                "briefIntro" to u.bio,
                "gender" to u.gender,
                // the app reads every user's avatar as present: a default one where the user set none
                "avatarImage" to pictureOf(u.avatarUrl ?: defaultAvatarUrl),
                "backgroundImage" to pictureOf(u.backgroundUrl),
                "following" to isFollowing(viewer, u.username),
                "isLoginUser" to self,
                "usernameSet" to true,
                "createdAt" to u.createdAt,
                "statsCount" to linkedMapOf(
                        "followingCount" to (follows[u.username]?.size ?: 0),
                        "followedCount" to follows.values.count { u.username in it },
                        "liked" to posts.values.filter { it.author == u.username }.sumOf { it.likedBy.size }),
                // the phone and the preferences only go to their owner
                "mobilePhoneNumber" to u.phone.takeIf { self },
                "areaCode" to u.areaCode.takeIf { self },
                "preferences" to u.preferences.takeIf { self }).apply { putAll(u.profile) }
    }

    fun topic(state: ServerState, t: ServerState.Topic, viewer: String?): Map<String, Any?> = state.locked {
        linkedMapOf(
                "type" to "TOPIC",
                "id" to t.id,
                "content" to t.content,
                "intro" to t.intro,
                "squarePicture" to pictureOf(t.pictureUrl),
                "subscribersCount" to t.subscribers.size,
                "subscribedStatusRawValue" to if (viewer != null && viewer in t.subscribers) 1 else 0,
                "createdAt" to t.createdAt)
    }

    fun post(state: ServerState, p: ServerState.Post, viewer: String?): Map<String, Any?> = state.locked {
        linkedMapOf(
                "type" to p.type,
                "id" to p.id,
                "content" to p.content,
                "user" to users[p.author]?.let { user(state, it, viewer) },
                "topic" to p.topicId?.let { topics[it] }?.let { topic(state, it, viewer) },
                "pictures" to p.pictures.map { picture(it) },
                "target" to p.repostOf?.let { posts[it] }?.let { post(state, it, viewer) },
                "likeCount" to p.likedBy.size,
                "liked" to (viewer != null && viewer in p.likedBy),
                "collected" to (viewer != null && viewer in p.collectedBy),
                "commentCount" to comments.values.count { it.targetId == p.id },
                "repostCount" to p.repostCount,
                "shareCount" to p.shareCount,
                "createdAt" to p.createdAt,
                "updatedAt" to p.createdAt)
    }

    fun comment(state: ServerState, c: ServerState.Comment, viewer: String?): Map<String, Any?> = state.locked {
        linkedMapOf(
                "type" to "COMMENT",
                "id" to c.id,
                "targetId" to c.targetId,
                "targetType" to c.targetType,
                "content" to c.content,
                "replyToComment" to c.replyToCommentId?.let { comments[it] }?.let { comment(state, it, viewer) },
                "user" to users[c.author]?.let { user(state, it, viewer) },
                "likeCount" to c.likedBy.size,
                "liked" to (viewer != null && viewer in c.likedBy),
                "createdAt" to c.createdAt)
    }

    /**
     * A page of a list in the ListResponse shape: {"data": [...], "loadMoreKey": ...}. The key is
     * the id of the last item sent (so items added meanwhile do not shift the pages), absent on the
     * last page.
     */
    fun <T> page(items: List<T>, loadMoreKey: String?, idOf: (T) -> String, size: Int = 20, render: (T) -> Any?): Map<String, Any?> {
        val from = loadMoreKey?.let { key -> items.indexOfFirst { idOf(it) == key } + 1 } ?: 0
        val to = minOf(items.size, from + size)
        val data = items.subList(from, to)
        return linkedMapOf(
                "success" to true,
                "data" to data.map(render),
                "loadMoreKey" to if (to < items.size) idOf(data.last()) else null)
    }
}
