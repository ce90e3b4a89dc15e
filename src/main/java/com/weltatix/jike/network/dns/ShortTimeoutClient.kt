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
                .a(8, TimeUnit.SECONDS)
                .a(true)
                .b(true)

        if (interceptor != null) {
            builder.b(interceptor)
        }

        builder.d(15, TimeUnit.SECONDS)

        okClient = builder.D()
    }

    @JvmStatic
    fun addInterceptor(interceptor: Interceptor) {
        // The client is rebuilt only when the interceptor is new. Otherwise the current instance
        // is kept.
        val builder = okClient.B()
        if (!builder.B().contains(interceptor)) {
            okClient = builder.a(interceptor).D()
        }
    }
}
