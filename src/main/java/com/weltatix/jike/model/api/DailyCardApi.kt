/*
 * Wraps the daily-card endpoints as RxJava Observables: each function builds a JSON request
 * through RequestFactory for a response class, sets its parameters and path, and applies
 * unwrapData so subscribers receive the payload type named in the return signature instead of the
 * response wrapper.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.data.server.meta.explore.ExploreDataContainer
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.response.OriginalPostListResponse
import com.weltatix.jike.data.server.response.explore.ExploreCardResponse
import com.weltatix.jike.data.server.response.questionanswer.AnswerListResponse
import com.weltatix.jike.helper.unwrapData
import com.weltatix.jike.network.RequestFactory

object DailyCardApi {

    /**
     * The caller's map is passed whole as the parameter set, so its keys must match what the list
     * endpoint expects.
     */
    fun fetchDailyCards(params: Map<String, Any?>): io.reactivex.Observable<ExploreDataContainer> {
        return RequestFactory.jsonRequest(ExploreCardResponse::class.java)
            .setParams(params)
            .request("/dailyCards/list")
            .unwrapData()
    }

    fun fetchTopicPosts(topicId: String): io.reactivex.Observable<List<OriginalPost>> {
        return RequestFactory.jsonRequest(OriginalPostListResponse::class.java)
            .addParam("topicId", topicId)
            .request("/dailyCards/listTopicPosts")
            .unwrapData()
    }

    fun fetchQuestionAnswers(questionId: String): io.reactivex.Observable<List<Answer>> {
        return RequestFactory.jsonRequest(AnswerListResponse::class.java)
            .addParam("questionId", questionId)
            .request("/dailyCards/listQuestionAnswers")
            .unwrapData()
    }
}
