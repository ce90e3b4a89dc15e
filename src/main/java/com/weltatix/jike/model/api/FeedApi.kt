package com.weltatix.jike.model.api

import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.business.finduser.domain.ContactsInfoStore
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.type.UnknownTypeNeo
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.FeedCountResponse
import com.weltatix.jike.data.server.response.NewsCardListResponse
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.network.RequestFactory

object FeedApi {

    @JvmStatic
    fun fetchNewsFeed(loadMorePayload: Any?, isUserTriggered: Boolean, cacheKey: String): io.reactivex.Observable<TypeNeoListResponse> {
        return fetchFeed("/newsFeed/list", loadMorePayload, isUserTriggered, cacheKey)
    }

    @JvmStatic
    fun fetchRecommendFeed(loadMorePayload: Any?, isUserTriggered: Boolean, cacheKey: String): io.reactivex.Observable<TypeNeoListResponse> {
        return fetchFeed("/recommendFeed/list", loadMorePayload, isUserTriggered, cacheKey)
    }

    /**
     * trigger tells the server whether the load was user-initiated or automatic, and _abTest
     * carries the debug overrides string, or null when none are set. The caching mapper runs after
     * the unknown-item filter in the chain.
     */
    private fun fetchFeed(url: String, loadMorePayload: Any?, isUserTriggered: Boolean, cacheKey: String): io.reactivex.Observable<TypeNeoListResponse> {
        return RequestFactory.jsonRequest(TypeNeoListResponse::class.java)
                .addParam("loadMoreKey", loadMorePayload)
                .addParam("debug", DebugState.mockEnabled)
                .addParam("trigger", if (isUserTriggered) "user" else "auto")
                .addParam("_abTest", buildDebugHeader())
                .fetch(url)
                .map(UnknownItemRemover)
                .map(CacheResponse(loadMorePayload, cacheKey))
    }

    private object UnknownItemRemover : io.reactivex.functions.Function<TypeNeoListResponse, TypeNeoListResponse> {
        override fun apply(t: TypeNeoListResponse): TypeNeoListResponse {
            t.data().removeAll { it is UnknownTypeNeo }
            return t
        }
    }

    /**
     * payload is the loadMorePayload of this same request, so a null payload marks a first-page
     * load; cacheKey comes from the caller, letting each feed keep its own cache entry.
     */
    private class CacheResponse(private val payload: Any?, private val cacheKey: String) : io.reactivex.functions.Function<TypeNeoListResponse, TypeNeoListResponse> {
        override fun apply(t: TypeNeoListResponse): TypeNeoListResponse {
            // only the first page is cached
            if (payload == null) {
                ServiceHub.cache().put(cacheKey, t.data)
            }
            return t
        }
    }

    @JvmStatic
    fun dismissFeedItem(neo: TypeNeo, rootItem: TypeNeo = neo, itemType: String? = null): io.reactivex.Observable<Any> {
        // For a User the id is taken from user.id; for any other item neo.id() is used, and
        // itemType falls back to neo.type when none is given.
        val user = neo as? User
        val id: String = user?.id ?: neo.id()
        val itemTypeValue: String = itemType ?: neo.type
        // pageName and readTrackInfo come from rootItem, which defaults to neo itself, so a nested
        // item can be dismissed with the context of the item that contains it.
        val params = mutableMapOf<String, Any?>(
                "itemId" to id,
                "itemType" to itemTypeValue,
                "pageName" to rootItem.currentPageName(),
                "readTrackInfo" to rootItem.readTrackInfo
        )

        if (user != null) {
            // Empty strings become null so that the filter below drops those keys entirely; for
            // example, a user whose ref is "" sends no ref parameter.
            params.put("ref", if (user.ref.isNullOrEmpty()) null else user.ref)
            params.put("recommendReason", if (user.briefIntro.isNullOrEmpty()) null else user.briefIntro)
        }
        return RequestFactory.jsonRequest(Any::class.java)
                .setParams(params.filter { it.value != null })
                .fetch("/feedItem/dismiss")
    }

    @JvmStatic
    fun dismissItem(neo: TypeNeo): io.reactivex.Observable<Any> {
        return dismissFeedItem(neo)
    }

    @JvmStatic
    fun dismissUserFeedItem(user: User, rootItem: TypeNeo = user): io.reactivex.Observable<Any> {
        // The store update sits in doOnNext, so it runs only after the request emits a result; a
        // failed request leaves ContactsInfoStore unchanged.
        return dismissFeedItem(user, rootItem, "USER")
                .doOnNext {
                    val username = user.username
                    ContactsInfoStore.removeFriendsByUsername(username)
                }
    }

    @JvmStatic
    fun dislikeRecommendItem(payload: Any, pageName: String): io.reactivex.Observable<SuccessResponse> {
        // The single payload is wrapped in a one-element list for the dislikePayloads parameter.
        return RequestFactory.jsonRequest(SuccessResponse::class.java)
                .addParam("dislikePayloads", listOf(payload))
                .addParam("pageName", pageName)
                .fetch("/feedDislike/recommendItem")
    }

    /**
     * Joins each override as key:value with commas, so overrides {a=1, b=2} give "a:1,b:2"; with
     * no overrides the joined string is empty, and takeIf turns it into null.
     */
    private fun buildDebugHeader(): String? {
        val list = DebugState.overrides.map {
            "${it.key}:${it.value}"
        }
        return list.joinToString(",").takeIf { it.isNotEmpty() }
    }

    fun fetchHorizontalRecommends(payload: Any?): io.reactivex.Observable<TypeNeoListResponse> {
        return RequestFactory.jsonRequest(TypeNeoListResponse::class.java)
                .addParam("loadMoreKey", payload)
                .fetch("/personalUpdate/listHorizontalRecommends")
                .map(HorizontalItemRemover)
    }

    private object HorizontalItemRemover : io.reactivex.functions.Function<TypeNeoListResponse, TypeNeoListResponse> {
        override fun apply(t: TypeNeoListResponse): TypeNeoListResponse {
            t.data().removeAll { it is UnknownTypeNeo }
            return t
        }
    }

    fun fetchTopicDiscoveryFeed(loadMorePayload: Any?): io.reactivex.Observable<NewsCardListResponse> {
        return RequestFactory.jsonRequest(NewsCardListResponse::class.java)
                .addParam("debug", DebugState.mockEnabled)
                .addParam("showDebugInfo", DebugState.enabled)
                .addParam("loadMoreKey", loadMorePayload, loadMorePayload != null)
                .fetch("/topicDiscoveryFeed/list")
    }

    fun sendTopicDiscoveryFeedback(payload: Any): io.reactivex.Observable<SuccessResponse> {
        return RequestFactory.jsonRequest(SuccessResponse::class.java)
                .addParam("payload", payload)
                .fetch("/topicDiscoveryFeed/feedback")
    }

    @JvmStatic
    fun fetchUnreadCount(): io.reactivex.Observable<Int> {
        return RequestFactory.jsonRequest(FeedCountResponse::class.java)
                .request("/newsFeed/countUnreads")
                .map(NewMessageCountMapper)
    }

    private object NewMessageCountMapper : io.reactivex.functions.Function<FeedCountResponse, Int> {
        override fun apply(t: FeedCountResponse): Int {
            return t.newMessageCount
        }
    }

    fun showNoviceGuideNotifications(): io.reactivex.Observable<SuccessResponse> {
        return RequestFactory.jsonRequest(SuccessResponse::class.java)
                .request("/noviceGuide/notifications/show")
    }
}
