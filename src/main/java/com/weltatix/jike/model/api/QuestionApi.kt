/*
 * Wraps the question endpoints as Rx observables. searchQuestions and getQuestion unwrap the
 * response to its data. addQuestion builds the request parameters from a SendingOriginalPost,
 * waits for picture upload keys when there are pictures, and emits the raw QuestionResponse.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.business.notification.guide.NotificationGuide
import com.weltatix.jike.business.personalupdate.domain.SendingOriginalPost
import com.weltatix.jike.core.util.RxUtil
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.data.server.response.questionanswer.QuestionListResponse
import com.weltatix.jike.data.server.response.questionanswer.QuestionResponse
import com.weltatix.jike.helper.ToastHelper
import com.weltatix.jike.network.HttpFactory
import io.reactivex.Observable

object QuestionApi {

    fun searchQuestions(text: String?): Observable<MutableList<Question>> = HttpFactory.newRgHttp(QuestionListResponse::class.java)
            .addParam("text", text)
            .request("/questions/suggest")
            .compose(RxUtil.unwrapData())

    /**
     * refTopicId is passed as given and may be null; the emitted value is the unwrapped Question.
     */
    fun getQuestion(id: String, topicId: String?) = HttpFactory.newRgHttp(QuestionResponse::class.java)
            .addParam("id", id)
            .addParam("refTopicId", topicId)
            .request("/questions/get")
            .compose(RxUtil.unwrapData<Question>())

    fun addQuestion(sendingPost: SendingOriginalPost): Observable<QuestionResponse> =
            sendingPost
                    .let {
                        // toMutableMap copies the parameters, so adding pictureKeys never changes
                        // the map held by sendingPost.
                        Observable
                                .just(it.questionParamsWithoutPic.toMutableMap())
                                .flatMap {
                                    // attach the uploaded picture keys when the post carries pictures
                                    sendingPost.run { if (sendingPicture.isEmpty()) null else this }
                                            ?.run {
                                                // The request is sent only after keysObs emits a key
                                                // list, so a post with pictures waits for its
                                                // uploads; the list goes in under pictureKeys.
                                                sendingPicture.keysObs.flatMap { keyList ->
                                                    it.put("pictureKeys", keyList)
                                                    return@flatMap Observable.just(it)
                                                }
                                            }
                                            ?: Observable.just(it)
                                }
                                .flatMap { params ->
                                    HttpFactory
                                            .newRgHttp(QuestionResponse::class.java)
                                            .filter { serverResponse ->
                                                if (!NotificationGuide.isGuideDue) {
                                                    // The incentive toast is shown from the server
                                                    // response only while the notification guide is not
                                                    // due; the predicate then returns whether
                                                    // notifications are enabled, not whether the post
                                                    // succeeded.
                                                    ToastHelper.showUgcIncentiveToast(serverResponse)
                                                }
                                                SystemUtil.areNotificationsEnabled()
                                            }
                                            .setParams(params)
                                            .fetch("/questions/add")
                                }
                    }
}
