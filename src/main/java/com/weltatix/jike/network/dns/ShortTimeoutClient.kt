/*
 * Builds a client that limits each whole call to 8 seconds, retries on connection failure, follows
 * redirects and has a 15-second write timeout, plus an optional network interceptor. initClient
 * must run first; okClient has a public setter.
 */
package com.weltatix.jike.network.dns

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * desc: 超时较短的 client
 *
 */

object ShortTimeoutClient {
    lateinit var okClient: OkHttpClient

    fun initClient(interceptor: Interceptor?) {
        val builder = OkHttpClient.Builder()
                .dns(OkDns.instance)
                .callTimeout(8, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .followRedirects(true)

        if (interceptor != null) {
            builder.addNetworkInterceptor(interceptor)
        }

        builder.writeTimeout(15, TimeUnit.SECONDS)

        okClient = builder.build()
    }

    @JvmStatic
    fun addInterceptor(interceptor: Interceptor) {
        val builder = okClient.newBuilder()
        // A repeated interceptor is not added; earlier calls keep the old client.
        if (!builder.interceptors().contains(interceptor)) {
            okClient = builder.addInterceptor(interceptor).build()
        }
    }
}
