package com.weltatix.jike.model.api

import com.weltatix.jike.data.server.meta.hashtag.HashTag
import com.weltatix.jike.data.server.response.HashTagListResponse
import com.weltatix.jike.data.server.response.HashTagResponse
import com.weltatix.jike.helper.unwrapData
import com.weltatix.jike.network.RequestFactory

object HashTagApi {

    fun fetchHashTag(id: String): io.reactivex.Observable<HashTag> {
        return RequestFactory.jsonRequest(HashTagResponse::class.java)
                .addParam("id", id)
                .request("/hashtag/getDetail")
                .unwrapData()
    }

    fun fetchHashTagSuggestions(content: String, chosenTopicId: String?): io.reactivex.Observable<List<HashTag>> {
        // chosenTopicId is nullable and is passed through unchanged alongside the content.
        return RequestFactory.jsonRequest(HashTagListResponse::class.java)
                .addParam("content", content)
                .addParam("chosenTopicId", chosenTopicId)
                .fetch("/hashtag/listSuggestion")
                .unwrapData()
    }
}
