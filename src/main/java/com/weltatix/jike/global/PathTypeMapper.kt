/*
 * Maps a path segment to a content type name. For example, "posts" gives "personalupdate", and
 * both "user" and "users" give "user".
 */
package com.weltatix.jike.global

object PathTypeMapper {

    private val pathTypes = mapOf(
            "officialMessages" to "officialMessage",
            "messages" to "message",
            "topics" to "topic",
            "packages" to "topicpackage",
            "posts" to "personalupdate",
            "originalPosts" to "originalPost",
            "reposts" to "repost",
            "questions" to "question",
            "answers" to "answer",
            "user" to "user",
            "users" to "user",
            "hashtag" to "hashtag",
            "hashtags" to "hashtag",
            "discover" to "discover",
            "conversation" to "conversation")

    /**
     * Returns null for any path not in the table. Matching is exact and case sensitive, so "Posts"
     * gives null.
     */
    fun getTypeByPath(path: String) = pathTypes[path]
}
