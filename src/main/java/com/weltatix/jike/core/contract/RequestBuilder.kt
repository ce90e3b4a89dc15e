package com.weltatix.jike.core.contract

import com.weltatix.jike.core.domain.ServerResponse
import io.reactivex.Observable

/**
 * Each setter returns the builder, so calls can be chained before request or fetch is called.
 */
interface RequestBuilder<T> {

    fun reset(): RequestBuilder<T>

    fun addHeaders(headers: Map<String, String>): RequestBuilder<T>
    fun addParam(key: String, value: Any?): RequestBuilder<T>
    /**
     * Same as the two-argument addParam, but with an explicit flag for whether the value is
     * encoded.
     */
    fun addParam(key: String, value: Any?, encode: Boolean): RequestBuilder<T>
    fun addHeader(key: String, value: String): RequestBuilder<T>
    fun addFile(key: String, value: ByteArray, force: Boolean): RequestBuilder<T>
    /**
     * The predicate receives each ServerResponse.
     */
    fun filter(filter: (ServerResponse) -> Boolean): RequestBuilder<T>
    fun setCacheable(cachable: Boolean): RequestBuilder<T>
    fun request(uri: String): Observable<T>
    fun request(uri: String, params: Map<String, Any?>): Observable<T>

    fun enableAsync(): RequestBuilder<T>
    fun setParams(params: Map<String, Any?>): RequestBuilder<T>
    fun setRetry(retry: Boolean): RequestBuilder<T>

    /**
     * Sends the JSON body gzip-compressed (Content-Encoding: gzip).
     */
    fun compressBody(compress: Boolean): RequestBuilder<T>
    fun fetch(url: String): Observable<T>

    // The members above under the names the API files call them by: param = addParam,
    // paramIf/addParamIf = addParam with its flag, params/addParams = setParams,
    // responseFilter = filter, prepare = enableAsync, get/path = request, post = fetch,
    // postParams = request(uri, params).
    fun param(key: String, value: Any?): RequestBuilder<T>
    fun paramIf(key: String, value: Any?, condition: Boolean): RequestBuilder<T>
    fun addParamIf(key: String, value: Any?, condition: Boolean): RequestBuilder<T>
    fun params(params: Map<String, Any?>): RequestBuilder<T>
    fun addParams(params: Map<String, Any?>): RequestBuilder<T>
    fun responseFilter(filter: (ServerResponse) -> Boolean): RequestBuilder<T>
    fun prepare(): RequestBuilder<T>
    fun get(uri: String): Observable<T>
    fun path(uri: String): Observable<T>
    fun post(url: String): Observable<T>
    fun postParams(url: String, params: Map<String, Any?>): Observable<T>
}
