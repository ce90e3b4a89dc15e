/*
 * Wraps the answer endpoints as RxJava Observables. Each method builds a JSON request through
 * RequestFactory, adds its parameters and sends it to one path. Listing and lookup go through
 * request, while add and vote calls go through fetch. The calls share no state, so they can be
 * made in any order. Only getAnswer unwraps its response into the Answer model; the other methods
 * return the raw response type.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.data.server.meta.answer.AnswerRichText
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.response.questionanswer.AnswerListResponse
import com.weltatix.jike.data.server.response.questionanswer.AnswerResponse
import com.weltatix.jike.network.RequestFactory
import io.reactivex.Observable

object AnswerApi {

    @JvmStatic
    fun listAnswers(questionId: String, order: String, refTopicId: String?, loadMoreKey: Any?): Observable<AnswerListResponse> {
        return RequestFactory.jsonRequest(AnswerListResponse::class.java)
                .addParam("questionId", questionId)
                .addParam("order", order)
                .addParam("refTopicId", refTopicId)
                .addParam("loadMoreKey", loadMoreKey)
                .request("/answers/list")
    }

    @JvmStatic
    fun addAnswer(questionId: String, syncToPersonalUpdate: Boolean, richText: AnswerRichText): Observable<AnswerResponse> {
        return RequestFactory.jsonRequest(AnswerResponse::class.java)
                .addParam("questionId", questionId)
                .addParam("content", richText)
                .addParam("syncToPersonalUpdate", syncToPersonalUpdate)
                .fetch("/answers/add")
    }

    @JvmStatic
    fun getAnswer(id: String): Observable<Answer> {
        return RequestFactory.jsonRequest(AnswerResponse::class.java)
                .addParam("id", id)
                .request("/answers/get")
                .compose(RxUtils.dataTransformer<AnswerResponse, Answer>())

    }

    @JvmStatic
    fun voteAnswer(id: String, upvote: Boolean): Observable<SuccessResponse> {
        return RequestFactory.jsonRequest(SuccessResponse::class.java)
                .addParam("id", id)
                .fetch(if (upvote) "/answers/upvote" else "/answers/downvote")
    }

    @JvmStatic
    fun unvoteAnswer(id: String): Observable<SuccessResponse> {
        return RequestFactory.jsonRequest(SuccessResponse::class.java)
                .addParam("id", id)
                .fetch("/answers/unvote")
    }
}
