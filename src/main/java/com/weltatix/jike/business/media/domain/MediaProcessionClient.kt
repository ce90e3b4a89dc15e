/*
 * Resolves media metadata in several steps. requestMedia first fetches requestUrl with the
 * caller's headers, and a reply without a next value is final. Otherwise the client fetches the
 * reply's url with the headers that reply supplied. It then posts those bytes back under the next
 * function, or sends a fallback request if the fetch failed or returned nothing, and repeats while
 * next is still set. lastResponse and headerMap hold the latest parsed reply and are shared across
 * these steps.
 */
package com.weltatix.jike.business.media.domain

import android.net.Uri
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.Base64Codec
import com.weltatix.jike.network.RequestFactory
import io.reactivex.Observable
import org.json.JSONException
import org.json.JSONObject

class MediaProcessionClient(param: MediaParam) {


    /**
     * Holds the latest parsed reply, whose next value names the function that sendFallbackRequest
     * sends.
     */
    private var lastResponse: MediaProcessionResponse? = null

    /**
     * Holds the headers from the latest non-null reply, which fetchMediaData sends.
     */
    private val headerMap = HashMap<String, String>()

    private class RetryRequiredException : RuntimeException()

    //request param
    private val requestUrl: String

    companion object {
        @JvmStatic
        fun parseResponseJson(string: String): MediaProcessionResponse? {
            val response = JsonUtil.fromJson(string, MediaProcessionResponse::class.java)
            response?.apply {
                try {
                    // Inside apply, headerMap is the response's own map, refilled from the JSON
                    // headers object. A JSONException is logged and the response is still
                    // returned.
                    val headers = JSONObject(string).optJSONObject("headers")
                    headerMap.clear()
                    headers?.keys()?.let {
                        while (it.hasNext()) {
                            val key = it.next()
                            headerMap[key] = headers.getString(key)
                        }
                    }
                } catch (e: JSONException) {
                    Logger.e(e.toString())
                }
            }
            return response
        }
    }


    init {
        val uriBuilder = Uri.Builder()
                .appendPath("mediaMeta")
                .appendPath("interactive")
                .appendQueryParameter("id", param.id)
                .appendQueryParameter("type", param.type)
        param.params.entries.forEach {
            // Null parameter values are sent as empty strings.
            uriBuilder.appendQueryParameter(it.key, it.value?.toString() ?: "")
        }
        requestUrl = uriBuilder.build().toString()
    }

    //    firstly;
    private fun postMessageId(headers: Map<String, String>): Observable<MediaProcessionResponse> {
        // An unparseable reply fails the stream with IllegalAccessException instead of emitting
        // null.
        return RequestFactory.jsonRequest(ByteArray::class.java)
                .addHeaders(headers)
                .fetch(requestUrl)
                .map { parseResponse(it) ?: throw IllegalAccessException("media procession response is null") }
    }


    //    secondly
    private fun fetchMediaData(response: MediaProcessionResponse): Observable<ByteArray> {
        // A reply without a url becomes an error. If the reply has a body, the Base64-decoded
        // bytes are attached as a file before the fetch.
        return RequestFactory.legacyRequest(ByteArray::class.java).also {
            headerMap.entries.forEach { entry ->
                it.addHeader(entry.key, entry.value)
            }
        }.let { request ->
            response.url?.let { url ->
                (if (response.body.isNullOrEmpty()) request.fetch(url)
                else request.addFile("", Base64Codec.decode(response.body), false).fetch(url)
                        )
            }
        }
                ?: Observable.error(IllegalAccessException("MediaProcessionResponse's url is empty"))
    }

    //    thirdly
    private fun sendFallbackRequest(bytes: ByteArray): Observable<MediaProcessionResponse> {
        // Empty bytes, as produced when the fetch fails, send func=fallback. Otherwise func is
        // lastResponse.next and the body is the Base64-encoded bytes, and each parameter's boolean
        // chooses which of these two sets is sent.
        val firstTime = (bytes.size == 0)
        return RequestFactory.jsonRequest(ByteArray::class.java)
                .addParam("func", lastResponse?.next, !firstTime)
                .addParam("body", Base64Codec.encode(bytes), !firstTime)
                .addParam("func", "fallback", firstTime)
                .fetch(requestUrl).map { parseResponse(it) ?: throw IllegalAccessException("media procession response is null") }
    }

    private fun parseResponse(responseJsonByteArray: ByteArray): MediaProcessionResponse? {
        //记录下来
        val response = parseResponseJson(String(responseJsonByteArray))

        if (response != null) {
            //记录当前headers
            headerMap.clear()
            headerMap.putAll(response.headerMap)
        }
        lastResponse = response
        return lastResponse
    }

    fun requestMedia(headers: Map<String, String>): Observable<MediaProcessionResponse> {
        return postMessageId(headers)
                .flatMap { response ->
                    //如果当前response不包含next项,说明是最终的内容,直接返回数据
                    if (response.next.isNullOrEmpty()) Observable.just(response)
                    else {
                        // On a retry, this chain is subscribed again, so the fetch always targets
                        // the first reply's url and body. sendFallbackRequest is built anew for
                        // each item and reads the latest next value.
                        fetchMediaData(response)
                                //请求失败时返回空的ByteArray
                                .onErrorReturn { ByteArray(0) }
                                .flatMap { sendFallbackRequest(it) }
                                .doOnNext {
                                    //如果next还是返回,认为该代码还是异步获取媒体meta信息,需要发起重新获取的动作.需要throw exception , retry()方法接受的是failed的消息,所以复用failed,没有错误信息
                                    if (!it.next.isNullOrEmpty()) throw RetryRequiredException()
                                }
                                .retry(4) {
                                    // Only RetryRequiredException causes a retry, at most 4 times,
                                    // for 5 rounds in all. Other errors, and a next value still
                                    // pending after the fifth round, reach the subscriber.
                                    it is RetryRequiredException
                                }
                    }

                }

    }
}
