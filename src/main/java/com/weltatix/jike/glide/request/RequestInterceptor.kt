/*
 * A single global slot: register replaces any earlier mapper, and retryRequest returns null until
 * one is registered.
 */
package com.weltatix.jike.glide.request

import com.weltatix.jike.core.function.BiResponseMapper
import okhttp3.Request

/**
 * Holds the mapper that gets a failed image request and its error and returns the request to try
 * instead, or null to give up.
 */
object RequestInterceptor {

    /**
     * Volatile, so a mapper registered on one thread is seen by OkHttp's callback threads.
     */
    @Volatile
    private var mapper: BiResponseMapper<Request, Any, Request?>? = null

    @JvmStatic
    fun register(mapper: BiResponseMapper<Request, Any, Request?>) {
        this.mapper = mapper
    }

    @JvmStatic
    fun retryRequest(request: Request, error: Any): Request? {
        return mapper?.call(request, error)
    }
}
