/*
 * Wraps the story endpoints as RxJava Observables, each built through RequestFactory with its
 * parameters and one path. getStory and listFollowingFeed pass their response through unwrapData,
 * so callers receive the Story or the StoryFeed list rather than the response wrapper. likeStory
 * and removeStory decode to Unit, so callers act only on completion or error. addStory alone
 * builds its parameter map up front and removes null entries before sending. No state is kept
 * between calls.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.data.server.meta.story.Story
import com.weltatix.jike.data.server.meta.story.StoryFeed
import com.weltatix.jike.data.server.response.story.StoryFeedResponse
import com.weltatix.jike.data.server.response.story.StoryListResponse
import com.weltatix.jike.data.server.response.story.StoryResponse
import com.weltatix.jike.data.server.response.user.UserListResponse
import com.weltatix.jike.helper.unwrapData
import com.weltatix.jike.network.RequestFactory
import io.reactivex.Observable

object StoryApi {

    fun listTopicStories(topicId: String, loadMoreKey: Any?): Observable<StoryListResponse> {
        return RequestFactory.jsonRequest(StoryListResponse::class.java)
                .addParam("topicId", topicId)
                .addParam("loadMoreKey", loadMoreKey)
                .fetch("/topics/tabs/story/feed")
    }

    fun addStory(picKey: String, emoji: String?, poi: Any?, isPrivate: Boolean, textLabels: List<String>, ref: String?): Observable<Story> {
        // takeUnless maps an empty emoji to null, and filterValues then removes every null-valued
        // key. For example, emoji = "", poi = null and ref = null leave only pictureKey, isPrivate
        // and textLabels in the map.
        val map = mapOf(
                "pictureKey" to picKey,
                "emoji" to emoji.takeUnless { it.isNullOrEmpty() },
                "poi" to poi,
                "isPrivate" to isPrivate,
                "textLabels" to textLabels,
                "ref" to ref
        ).filterValues { null != it }

        // The whole map goes in through setParams rather than through separate addParam calls, and
        // the response is decoded straight into Story.
        return RequestFactory.jsonRequest(Story::class.java)
                .setParams(map)
                .fetch("/stories/add")
    }

    /**
     * The useName argument is sent under the username key.
     */
    fun listUserStories(useName: String, loadMoreKey: Any?): Observable<StoryListResponse> {
        return RequestFactory.jsonRequest(StoryListResponse::class.java)
                .addParam("username", useName)
                .addParam("loadMoreKey", loadMoreKey)
                .request("/stories/listUserStories")
    }

    fun likeStory(id: String): Observable<Unit> {
        return RequestFactory.jsonRequest(Unit::class.java)
                .addParam("id", id)
                .fetch("/stories/like")
    }


    fun removeStory(id: String): Observable<Unit> {
        return RequestFactory.jsonRequest(Unit::class.java)
                .addParam("id", id)
                .fetch("/stories/remove")
    }

    fun listLikedUsers(id: String, loadMoreKey: Any?): Observable<UserListResponse> {
        return RequestFactory.jsonRequest(UserListResponse::class.java)
                .addParam("id", id)
                .addParam("ref", "STORY_LIKED_USERS")
                .addParam("loadMoreKey", loadMoreKey)
                .fetch("/stories/listLikedUsers")
    }

    fun getStory(id: String): Observable<Story> {
        return RequestFactory.jsonRequest(StoryResponse::class.java)
                .addParam("id", id)
                .request("/stories/get")
                .unwrapData()
    }

    fun readStory(id: String): Observable<SuccessResponse> {
        return RequestFactory.jsonRequest(SuccessResponse::class.java)
                .addParam("id", id)
                .fetch("/stories/read")
    }

    fun listFollowingFeed(): Observable<List<StoryFeed>> {
        return RequestFactory.jsonRequest(StoryFeedResponse::class.java)
                .request("/stories/followingFeed")
                .unwrapData()
    }
}
