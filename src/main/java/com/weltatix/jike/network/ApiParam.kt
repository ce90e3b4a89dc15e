/*
 * ApiParam wraps one RequestParams instance. put stores through it and returns this, so
 * create().put(a, x).put(b, y) builds a single parameter set.
 */
package com.weltatix.jike.network

/**
 * Request parameters collected for a report or another request; [toMap] gives them as a map. A null
 * value is left out, as [RequestParams.put] does.
 */
class ApiParam private constructor() {

    private val params = RequestParams.create()

    fun put(key: String, value: Any?): ApiParam = apply { params.put(key, value) }

    fun toMap(): Map<String, Any> = params.params

    companion object {
        @JvmStatic
        fun create() = ApiParam()
    }
}
