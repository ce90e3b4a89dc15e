/*
 * Wraps post-related endpoints as Rx Observables built with RequestFactory.jsonRequest. Creating a
 * post chains three stages: paramsObs is merged into one HashMap, PostLocationAttacher adds
 * location keys, and PostCreator sends the map through a response filter that may show a toast. A
 * failed location lookup becomes an empty map, so the post is still sent, just without
 * coordinates. The moderation calls first ask the user to confirm on the top activity and do
 * nothing if the user declines.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.business.feed.holder.FeedMessageHolder
import com.weltatix.jike.business.lbs.coordinate.Coordinate
import com.weltatix.jike.business.notification.guide.NotificationGuide
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.personalupdate.create.UploadStep
import com.weltatix.jike.business.personalupdate.domain.SendingOriginalPost
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.domain.ServerResponse
import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.data.server.meta.LinkInfo
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.data.server.response.LinkInfoResponse
import com.weltatix.jike.data.server.response.OriginalPostResponse
import com.weltatix.jike.data.server.response.PoiOriginalPostResponse
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.data.server.response.originalpost.CreatePostSuggestionResponse
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.ToastHelper
import com.weltatix.jike.helper.showDoubleCheckObservable
import com.weltatix.jike.network.RequestFactory
import com.weltatix.jike.network.RequestFactory.jsonRequest
import io.reactivex.Observable
import io.reactivex.functions.Function

object PostApi {

    @JvmStatic
    fun getLinkInfo(link: String): Observable<LinkInfo> {
        // The LinkInfoResponse stream is composed through RxUtils.dataTransformer so that callers
        // receive LinkInfo items.
        return jsonRequest(LinkInfoResponse::class.java)
                .param("link", link)
                .post("/readability/extract")
                .compose(RxUtils.dataTransformer())
    }

    @JvmStatic
    fun createOriginalPost(sendingPost: SendingOriginalPost): Observable<OriginalPostResponse> {
        // Every paramsObs emission is copied into the single map created here. If it emits more
        // than once, later values overwrite earlier keys, and each emission triggers its own
        // location lookup and create request.
        return Observable.just(HashMap<String, Any>())
                .flatMap { rootParams -> sendingPost.paramsObs.map { params -> rootParams.also { it.putAll(params) } } }
                .flatMap(PostLocationAttacher)
                .flatMap(PostCreator)
    }

    private object PostLocationAttacher : Function<HashMap<String, Any>, Observable<HashMap<String, Any>>> {
        override fun apply(rootParams: HashMap<String, Any>): Observable<HashMap<String, Any>> {
            // Reports the POST_UPLOAD step to SendingPostManager before the location lookup
            // starts, once for each map that passes through.
            SendingPostManager.updateProgress(UploadStep.POST_UPLOAD, -1f)
            // Location keys are written after the post params, so they replace any lng, lat or
            // coordType already present. On a lookup error nothing is added.
            return getLocationParams(true)
                    .map { params -> rootParams.also { it.putAll(params) } }
        }
    }

    private object PostCreator : Function<HashMap<String, Any>, Observable<OriginalPostResponse>> {
        override fun apply(map: HashMap<String, Any>): Observable<OriginalPostResponse> {
            return RequestFactory.jsonRequest(OriginalPostResponse::class.java)
                    .responseFilter(NotificationToastFilter)
                    .params(map)
                    .post("/originalPosts/create")
        }

        private object NotificationToastFilter : (ServerResponse) -> Boolean {
            override fun invoke(response: ServerResponse): Boolean {
                // The incentive toast appears only while NotificationGuide.isGuideDue is false. In
                // every case the filter returns whether system notifications are enabled, whatever
                // the response holds.
                if (!NotificationGuide.isGuideDue) {
                    ToastHelper.showUgcIncentiveToast(response)
                }
                return SystemUtil.areNotificationsEnabled()
            }
        }
    }

    /**
     * 获取后端所需要的格式

     * @param accurate true表示需要获取精准位置
     */
    fun getLocationParams(accurate: Boolean): Observable<Map<String, String>> {
        // Errors from LocationApi become an empty map, so callers get either all three keys or
        // none, and location problems never fail the stream.
        return LocationApi
                .getCurrentLocation(accurate)
                .map(LocationToMap)
                .onErrorReturn(EmptyLocationOnError)
    }

    private object LocationToMap : Function<Coordinate, Map<String, String>> {
        override fun apply(coordinate: Coordinate): Map<String, String> {
            // Values are copied from the Coordinate unchanged, so every result has exactly the
            // keys lng, lat and coordType.
            return mapOf(
                    "lng" to coordinate.longitude,
                    "lat" to coordinate.latitude,
                    "coordType" to coordinate.coordType
            )
        }
    }

    private object EmptyLocationOnError : Function<Throwable, Map<String, String>> {
        override fun apply(throwable: Throwable): Map<String, String> {
            return emptyMap()
        }
    }

    @JvmStatic
    fun getPoiPosts(poiId: String, loadMoreKey: Any?): Observable<PoiOriginalPostResponse> {
        return jsonRequest(PoiOriginalPostResponse::class.java)
                .param("poiId", poiId)
                .param("loadMoreKey", loadMoreKey)
                .post("/poiPosts/list")
    }

    @JvmStatic
    fun publishToTopic(message: Message): Observable<SuccessResponse> {
        // When no activity is tracked as top, this throws as soon as the method is called, before
        // any Observable exists.
        val activity = ActivityTracker.instance.topActivity ?: throw NullPointerException()
        return showDoubleCheckObservable(activity, "确定要精选该内容吗？", "确认")
                .flatMap { result ->
                    if (result) {
                        // A Question goes to the questions endpoint. Every other Message type,
                        // Repost included, goes to the original-posts endpoint.
                        val uri = if (message is Question) "/questions/publishToTopic" else "/originalPosts/publishToTopic"
                        jsonRequest(SuccessResponse::class.java)
                                .param("id", message.id)
                                .post(uri)
                    } else {
                        // Declining the dialog completes the stream without emitting, so
                        // subscribers get onComplete but no SuccessResponse.
                        Observable.empty()
                    }
                }
    }

    @JvmStatic
    fun hideMessage(message: Message): Observable<SuccessResponse> {
        val activity = ActivityTracker.instance.topActivity ?: throw NullPointerException()
        return showDoubleCheckObservable(activity, "确定把该内容隐藏吗？", "确认")
                .flatMap { result ->
                    if (result) {
                        // A Question is suppressed, a Repost is hidden under reposts, and any
                        // other message uses the original-posts hide path.
                        val uri = when (message) {
                            is Question -> "/questions/suppress"
                            is Repost -> "/reposts/hide"
                            else -> "/originalPosts/hide"
                        }
                        jsonRequest(SuccessResponse::class.java)
                                .param("id", message.id)
                                .post(uri)
                                .doOnNext { _ -> EventBusHelper.post(FeedMessageHolder(message)) }
                    } else {
                        Observable.empty()
                    }
                }
    }

    @JvmStatic
    fun createDraftSuggestions(params: Map<String, Any>): Observable<CreatePostSuggestionResponse> {
        // The caller's map is sent unchanged as the request params.
        return jsonRequest(CreatePostSuggestionResponse::class.java)
                .params(params)
                .post("/originalPosts/listDraftSuggestions")
    }

    fun getHashtagSquarePosts(id: String, loadMoreKey: Any?): Observable<TypeNeoListResponse> {
        return jsonRequest(TypeNeoListResponse::class.java)
                .param("hashtagId", id)
                .param("loadMoreKey", loadMoreKey)
                .post("/originalPosts/listHashtagSquarePosts")
    }

    fun getHashtagHotPosts(id: String, loadMoreKey: Any?): Observable<TypeNeoListResponse> {
        return jsonRequest(TypeNeoListResponse::class.java)
                .param("hashtagId", id)
                .param("loadMoreKey", loadMoreKey)
                .post("/originalPosts/listHashtagHotPosts")
    }

}
