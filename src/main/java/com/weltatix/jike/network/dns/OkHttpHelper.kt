/*
 * Static entry points, callable from Java, that forward client setup, request execution and
 * listener removal to ApiClients, ShortTimeoutClient and ProgressClient. One helper makes header
 * values fit OkHttp's character rules.
 */
package com.weltatix.jike.network.dns

import android.content.Context
import android.util.Base64
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

object OkHttpHelper {
    /**
     * 为 {@link okhttp3.OkHttpClient} 添加 Interceptor
     */
    @JvmStatic
    fun install(clean: Boolean, authenticator: Authenticator, interceptors: List<Interceptor>) {
        ApiClients.initClients(clean, authenticator, interceptors)
    }

    /**
     * 为短超时的 {@link okhttp3.OkHttpClient} 添加 Interceptor
     */
    @JvmStatic
    fun addInterceptor(interceptor: Interceptor?) {
        ShortTimeoutClient.initClient(interceptor)
    }

    /**
     * 为 {@link okhttp3.OkHttpClient} 添加 NetworkInterceptor
     */
    @JvmStatic
    fun addNetworkInterceptor(interceptor: Interceptor?) {
        ProgressClient.initClient(interceptor)
    }

    /**
     * execute goes to ApiClients.executeClean, while executeAlternate goes to ApiClients.execute.
     */
    @JvmStatic
    fun execute(request: Request): Response {
        return ApiClients.executeClean(request)
    }

    @JvmStatic
    fun executeAlternate(request: Request): Response {
        return ApiClients.execute(request)
    }

    /**
     * Drops the progress listeners registered for the given context.
     */
    @JvmStatic
    fun unregisterProgressListeners(context: Context) {
        ProgressClient.unregisterListener(context)
    }

    /**
     * 对http请求header的valued进行编码处理
     * 因为okhttp对header的value中不能出现非常规字符（正常可以使用的：  0x20 ~ 0x7E 及 \t）
     * 现通过单独处理这些字符，将处理过后的数据以base64的形式返回给服务器
     */
    @JvmStatic
    fun encodeHeaderValue(value: String): String {
        // trim first drops leading and trailing characters up to the space, control characters
        // included, so these never force Base64.
        var result = value.trim { it <= ' ' }
        var ascii = true

        for (i in result.indices) {
            val c = result[i]
            // base64 编码
            if (!(c > (0x1F).toChar() && c < (0x7F).toChar() || c == '\t')) {
                ascii = false
                break
            }
        }
        if (!ascii) {
            // A single disallowed character encodes the whole value. For example, é alone is two
            // UTF-8 bytes, which gives four Base64 characters, and NO_WRAP keeps the result on one
            // line. An empty value stays empty.
            result = Base64.encodeToString(result.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        }
        return result
    }
}
