/*
 * Builds the personal-update network calls as Rx Observables through RequestFactory.jsonRequest,
 * each typed to the response class it parses. The paged feeds pass loadMoreKey through unchanged.
 * In getFollowingUpdates a null key marks the first page, which is then stored in the shared
 * cache. Only the single-user feed is post-processed, by UpdateListFilter, which strips
 * UnknownTypeNeo entries from the response list before subscribers see it.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.type.UnknownTypeNeo
import com.weltatix.jike.data.server.meta.unreadstats.PersonalUpdateUnreadStats
import com.weltatix.jike.data.server.response.PersonalUpdate2MessageResponse
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.network.ApiUrl
import com.weltatix.jike.network.RequestFactory.jsonRequest
import io.reactivex.Observable
import io.reactivex.functions.Function

object PersonalUpdateApi {

    @JvmStatic
    fun getPersonalUpdate2Message(id: String): Observable<PersonalUpdate2MessageResponse> {
        return jsonRequest(PersonalUpdate2MessageResponse::class.java)
                .param("id", id)
                .get("/personalUpdate/personalUpdate2UserPost")
    }

    /**
     * Because unknown entries are dropped, a page from this feed can hold fewer items than the
     * server returned.
     */
    @JvmStatic
    fun getSingleUserUpdates(username: String, loadMoreKey: Any?): Observable<TypeNeoListResponse> {
        // The limit parameter is filled from ApiUrl.getApiVersion().
        return jsonRequest(TypeNeoListResponse::class.java)
                .prepare()
                .param("username", username)
                .addParam("limit", ApiUrl.getApiVersion())
                .param("loadMoreKey", loadMoreKey)
                .post("/personalUpdate/single")
                .map(UpdateListFilter)
    }

    @JvmStatic
    fun getFollowingUpdates(loadMoreKey: Any?): Observable<TypeNeoListResponse> {
        // The debug value is read from DebugState.showOverlay when this method runs, not when the
        // Observable is subscribed.
        return jsonRequest(TypeNeoListResponse::class.java)
                .param("debug", DebugState.showOverlay)
                .param("loadMoreKey", loadMoreKey)
                .post("/personalUpdate/followingUpdates")
                .doOnNext { response ->
                    // only the first page is cached
                    if (loadMoreKey == null) {
                        // This runs in doOnNext, so the cache write finishes before downstream
                        // observers receive the page. Every first-page response writes under this
                        // one fixed key.
                        ServiceHub.cache().putList("home_following_personal_updates", response.data)
                    }
                }
    }

    @JvmStatic
    fun getPopularUpdates(loadMoreKey: Any?): Observable<TypeNeoListResponse> {
        return jsonRequest(TypeNeoListResponse::class.java)
                .param("loadMoreKey", loadMoreKey)
                .post("/personalUpdate/listPopular")
    }

    @JvmStatic
    fun getPeepingFeed(username: String, loadMoreKey: Any?): Observable<TypeNeoListResponse> {
        return jsonRequest(TypeNeoListResponse::class.java)
                .param("loadMoreKey", loadMoreKey)
                .param("peepingUsername", username)
                .post("/personalUpdate/peepingFeed")
    }

    @JvmStatic
    fun dismissUpdateSection(): Observable<SuccessResponse> {
        return jsonRequest(SuccessResponse::class.java)
                .post("/personalUpdate/dismissUpdateSection")
    }

    @JvmStatic
    fun getUnreadStats(): Observable<PersonalUpdateUnreadStats> {
        return jsonRequest(PersonalUpdateUnreadStats::class.java)
                .get("/personalUpdate/unread")
    }

    /**
     * Mutates the response in place and returns the same instance, so data() must be a mutable
     * list; for example, [post, unknown, post] becomes [post, post].
     */
    private object UpdateListFilter : Function<TypeNeoListResponse, TypeNeoListResponse> {
        override fun apply(response: TypeNeoListResponse): TypeNeoListResponse {
            response.data().removeAll(UnknownTypePredicate)
            return response
        }

        /**
         * Matches by runtime type, so any subclass of UnknownTypeNeo is removed as well.
         */
        private object UnknownTypePredicate : (TypeNeo) -> Boolean {
            override fun invoke(neo: TypeNeo): Boolean {
                return neo is UnknownTypeNeo
            }
        }
    }

}
