package com.weltatix.jike.model.api

import com.weltatix.jike.data.server.response.HighlightResultResponse
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.network.RequestFactory

object MentionApi {

    /**
     * loadMorePayload is sent as loadMoreKey, so a value taken from one page's response fetches
     * the page after it.
     */
    fun fetchMentionUsers(loadMorePayload: Any?): io.reactivex.Observable<TypeNeoListResponse> {
        return RequestFactory.jsonRequest(TypeNeoListResponse::class.java)
                .addParam("loadMoreKey", loadMorePayload)
                .fetch("/mentions/listMentionUsers")
    }

    fun fetchMentionAndHashtagEntities(
        content: String,
        mention: Boolean,
        hashTag: Boolean
    ): io.reactivex.Observable<HighlightResultResponse> {
        // The two flags are sent as enableMention and enableHashtag, letting a caller ask for only
        // one kind of entity.
        return RequestFactory.jsonRequest(HighlightResultResponse::class.java)
                .addParam("content", content)
                .addParam("enableMention", mention)
                .addParam("enableHashtag", hashTag)
                .fetch("/originalPosts/getMentionAndHashtagEntities")
    }
}
