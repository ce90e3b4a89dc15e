/*
 * Interceptor that stamps each outgoing request with the stored token header, then saves any
 * tokens the response returns.
 */
package com.weltatix.jike.network.token

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(TokenRefresher.attachTokens(request))
        TokenStore.storeTokens(response)
        return response
    }
}
