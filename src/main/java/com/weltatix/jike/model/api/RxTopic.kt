/*
 * These are three direct forwards to TopicApi under other names. Every argument, including a null
 * limit or paging key, passes on unchanged, and the Observable is returned as it is.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.data.server.response.topic.TopicListResponse
import io.reactivex.Observable

/**
 * Topic lists under the names the user pages call them by; see [TopicApi].
 */
object RxTopic {

    @JvmStatic
    fun listSubscribed(username: String, loadMoreKey: Any?): Observable<TopicListResponse> =
            TopicApi.listSubscribedTopics(username, loadMoreKey)

    /**
     * clazz fixes T, the type the Observable emits.
     */
    @JvmStatic
    fun <T> listCommon(clazz: Class<T>, username: String, limit: Int?, loadMoreKey: Any?): Observable<T> =
            TopicApi.listCommonTopics(clazz, username, limit, loadMoreKey)

    @JvmStatic
    fun <T> listCustomTopic(clazz: Class<T>, limit: Int?, loadMoreKey: Any?): Observable<T> =
            TopicApi.listCreatedCustomTopics(clazz, limit, loadMoreKey)
}
