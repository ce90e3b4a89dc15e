package com.weltatix.jike.business.debug.ui

import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.model.api.TopicApi
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Sends one changeSubscriptionDefault request per topic. count is the target state chosen in
 * DebugActivity, passed through unchanged.
 */
class TopicSubscribeMapper(private val count: Int) : Function<Topic, Observable<SuccessResponse>> {
    override fun apply(t: Topic): Observable<SuccessResponse> {
        return handle(t)
    }

    private fun handle(topic: Topic): Observable<SuccessResponse> {
        return TopicApi.changeSubscriptionDefault(topic, count)
    }

}
