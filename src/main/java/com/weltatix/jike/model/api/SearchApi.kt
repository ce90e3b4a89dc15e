/*
 * Builds the search requests for each result kind as Rx observables of the server's list
 * responses. Each method sends the keyword and a pageName. All except searchRelatedKeywords also
 * pass through a loadMoreKey unchanged, and some pick their endpoint from flags on SearchParam.
 * Only searchRelatedKeywords unwraps its data and turns errors into a fallback result; the others
 * emit the whole response and pass errors on.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.core.util.RxUtil
import com.weltatix.jike.data.server.meta.SearchRelatedSuggestion
import com.weltatix.jike.data.server.response.OriginalPostListResponse
import com.weltatix.jike.data.server.response.SearchRelatedSuggestionResponse
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.data.server.response.message.MessageListResponse
import com.weltatix.jike.data.server.response.topic.TopicListResponse
import com.weltatix.jike.data.server.response.user.UserListResponse
import com.weltatix.jike.network.HttpFactory
import io.reactivex.Observable

object SearchApi {

    @JvmStatic
    fun searchIntegrated(searchOption: SearchParam, pageName: String, loadMoreKey: Any?): Observable<TypeNeoListResponse> {
        return HttpFactory.newRgHttp(TypeNeoListResponse::class.java)
                .addParam("keywords", searchOption.keyword)
                .addParam("loadMoreKey", loadMoreKey)
                .addParam("pageName", pageName)
                .fetch("/search/integrate")
    }

    @JvmStatic
    fun searchTopics(searchOption: SearchParam, pageName: String, loadMoreKey: Any?): Observable<TopicListResponse> {
        // myOnly switches to the subscribed-topics endpoint; source is sent as type on both paths.
        return HttpFactory.newRgHttp(TopicListResponse::class.java)
                .addParam("type", searchOption.source)
                .addParam("keywords", searchOption.keyword)
                .addParam("loadMoreKey", loadMoreKey)
                .addParam("pageName", pageName)
                .fetch(if (searchOption.myOnly) "/users/topics/searchSubscribed" else "/users/topics/search")
    }

    @JvmStatic
    fun searchMessages(searchOption: SearchParam, pageName: String, source: String, loadMoreKey: Any?, enablePA: Boolean): Observable<MessageListResponse> {
        // The endpoint is chosen in order: enablePA wins over myOnly, so enablePA true with myOnly
        // true still goes to /search/topicMessages. Only with enablePA false does myOnly pick
        // /collections/search. source is upper-cased with the default locale, e.g. topic becomes
        // TOPIC, and customTitle is sent as topic.
        return HttpFactory.newRgHttp(MessageListResponse::class.java)
                .addParam("keywords", searchOption.keyword)
                .addParam("loadMoreKey", loadMoreKey)
                .addParam("pageName", pageName)
                .addParam("topic", searchOption.customTitle)
                .addParam("source", source.toUpperCase())
                .fetch(if (enablePA) "/search/topicMessages" else if (searchOption.myOnly) "/collections/search" else "/messages/search")
    }

    @JvmStatic
    fun searchOriginalPosts(searchOption: SearchParam, pageName: String, source: String, loadMoreKey: Any?): Observable<OriginalPostListResponse> {
        // With myOnly this shares /collections/search with searchMessages and searchCollections,
        // but decodes the result as OriginalPostListResponse.
        return HttpFactory.newRgHttp(OriginalPostListResponse::class.java)
                .addParam("keywords", searchOption.keyword)
                .addParam("loadMoreKey", loadMoreKey)
                .addParam("pageName", pageName)
                .addParam("topic", searchOption.customTitle)
                .addParam("source", source.toUpperCase())
                .fetch(if (searchOption.myOnly) "/collections/search" else "/search/userPosts")
    }

    @JvmStatic
    fun searchUsers(searchOption: SearchParam, pageName: String, loadMoreKey: Any?): Observable<UserListResponse> {
        return HttpFactory.newRgHttp(UserListResponse::class.java)
                .addParam("keywords", searchOption.keyword)
                .addParam("loadMoreKey", loadMoreKey)
                .addParam("pageName", pageName)
                .fetch("/users/searchUser")
    }

    @JvmStatic
    fun searchTopicsWithUserPost(searchOption: SearchParam, pageName: String, loadMoreKey: Any?): Observable<TopicListResponse> {
        // Same endpoint as the non-myOnly branch of searchTopics, plus onlyUserPostEnabled true
        // and without the type parameter, so myOnly has no effect here.
        return HttpFactory.newRgHttp(TopicListResponse::class.java)
                .addParam("onlyUserPostEnabled", true)
                .addParam("keywords", searchOption.keyword)
                .addParam("loadMoreKey", loadMoreKey)
                .addParam("pageName", pageName)
                .fetch("/users/topics/search")
    }

    @JvmStatic
    fun searchRelatedKeywords(keyword: String, pageName: String, type: String): Observable<MutableList<SearchRelatedSuggestion>> {
        // type is used only for the fallback: any error, whether from the request or from
        // unwrapping, is replaced by a one-element list from
        // SearchRelatedSuggestion.fallback(keyword, type), so subscribers get a list instead of an
        // error.
        return HttpFactory.newRgHttp(SearchRelatedSuggestionResponse::class.java)
                .addParam("keyword", keyword)
                .addParam("pageName", pageName)
                .request("/related/keywordTip")
                .compose(RxUtil.unwrapData<MutableList<SearchRelatedSuggestion>>())
                .onErrorReturn {
                    mutableListOf(SearchRelatedSuggestion.fallback(keyword, type))
                }
    }

    @JvmStatic
    fun searchMentionUsers(searchOption: SearchParam, pageName: String, loadMoreKey: Any?): Observable<UserListResponse> {
        return HttpFactory.newRgHttp(UserListResponse::class.java)
                .addParam("keywords", searchOption.keyword)
                .addParam("loadMoreKey", loadMoreKey)
                .addParam("pageName", pageName)
                .fetch("/mentions/searchUser")
    }

    @JvmStatic
    fun searchContacts(searchOption: SearchParam, pageName: String, loadMoreKey: Any?): Observable<TypeNeoListResponse> {
        // Like searchIntegrated, the result is decoded as TypeNeoListResponse rather than a
        // single-kind list type.
        return HttpFactory.newRgHttp(TypeNeoListResponse::class.java)
                .addParam("keywords", searchOption.keyword)
                .addParam("loadMoreKey", loadMoreKey)
                .addParam("pageName", pageName)
                .fetch("/conversations/searchContact")
    }

    @JvmStatic
    fun searchCollections(searchOption: SearchParam, pageName: String, loadMoreKey: Any?): Observable<TypeNeoListResponse> {
        // Always hits the collections endpoint regardless of myOnly, decoded as
        // TypeNeoListResponse rather than the message or post list types used by the myOnly
        // branches above.
        return HttpFactory.newRgHttp(TypeNeoListResponse::class.java)
                .addParam("keywords", searchOption.keyword)
                .addParam("loadMoreKey", loadMoreKey)
                .addParam("pageName", pageName)
                .fetch("/collections/search")
    }
}
