/*
 * newRgHttp is only a rename of RequestFactory.jsonRequest; dataClass is passed straight through.
 */
package com.weltatix.jike.network

import com.weltatix.jike.core.contract.RequestBuilder

/**
 * The JSON request builder under the name some API files use; see [RequestFactory.jsonRequest].
 */
object HttpFactory {

    @JvmStatic
    fun <T> newRgHttp(dataClass: Class<T>): RequestBuilder<T> = RequestFactory.jsonRequest(dataClass)
}
