/*
 * Coordinates token refresh. The first caller to claim the refreshing flag calls the refresh
 * endpoint under a lock. Concurrent callers wait briefly, queue on the same lock, and reuse that
 * result. While the flag stays set after a success, further 401s retry with the current tokens
 * without refreshing again. attachTokens picks which token header a request carries, reading from
 * TokenStore.
 */
package com.weltatix.jike.network.token

import android.text.TextUtils
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.network.ApiUrl
import com.weltatix.jike.network.CommonHeaders
import com.weltatix.jike.network.dns.OkHttpHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Request

object TokenRefresher {

    private val refreshing = AtomicBoolean(false)
    private val lock = Any()

    @Throws(InterruptedException::class)
    fun refreshAndRetry(request: Request): Request? {
        // Only one thread wins the false-to-true swap; the others sleep 100 ms, giving the winner
        // a head start on the lock.
        var first = refreshing.compareAndSet(false, true)
        if (!first) {
            Thread.sleep(100)
        }
        synchronized(lock) {
            if (first) {
                try {
                    refreshToken()
                    Logger.info("token refresh success")
                } catch (ignore: IOException) {
                    Logger.error("token refresh failed")
                    // Clearing on failure lets a later 401 attempt a new refresh; callers still
                    // waiting on the lock then see false and return null.
                    refreshing.set(false)
                    return null
                }
                // 5 秒后重置刷新标记，允许再次请求 app_auth_tokens.refresh
                ServiceHub.handlerService.postDelayed(ClearRefreshingAction, 5000)
            }
            // For waiting callers the flag decides the result: true means a refresh succeeded
            // recently, and false means it failed or the delayed reset has already run.
            return if (refreshing.get()) {
                attachTokens(request)
            } else {
                null
            }
        }

    }

    private object ClearRefreshingAction : Function0<Unit> {
        private fun clearRefreshing() {
            refreshing.set(false)
        }

        override fun invoke() {
            clearRefreshing()
        }
    }

    /**
     * Copies every common header onto a request to the refresh endpoint; any exception from the
     * call propagates to refreshAndRetry, which catches only IOException.
     */
    fun refreshToken() {
        val builder = Request.Builder().url(ApiUrl.buildUrl("/app_auth_tokens.refresh"))
        Observable.fromIterable(CommonHeaders.getHeaders().entries)
                .subscribe(HeaderCopier(builder))
        OkHttpHelper.executeAlternate(builder.build())
    }

    private class HeaderCopier(private val builder: Request.Builder) : Consumer<Map.Entry<String, String>> {
        @Throws(Exception::class)
        override fun accept(entry: Map.Entry<String, String>) {
            copyHeader(entry)
        }

        private fun copyHeader(entry: Map.Entry<String, String>) {
            val name = entry.key
            val value = entry.value
            builder.header(name, value)
        }
    }

    fun isRefreshUrl(url: String): Boolean {
        // Substring match, so the path followed by a query string also counts.
        return url.contains("/app_auth_tokens.refresh")
    }

    /**
     * A refresh request carries only the refresh token, and any other request only the access
     * token. The other header is stripped, and an empty stored value removes the header instead of
     * sending it blank.
     */
    fun attachTokens(request: Request): Request {
        val accessToken = TokenStore.accessToken
        val refreshToken = TokenStore.refreshToken
        val builder = request.newBuilder()
        if (isRefreshUrl(request.url.toString())) {
            builder.removeHeader("x-jike-access-token")
            if (!TextUtils.isEmpty(refreshToken)) {
                builder.header("x-jike-refresh-token", refreshToken)
            } else {
                builder.removeHeader("x-jike-refresh-token")
            }
        } else {
            builder.removeHeader("x-jike-refresh-token")
            if (!TextUtils.isEmpty(accessToken)) {
                builder.header("x-jike-access-token", accessToken)
            } else {
                builder.removeHeader("x-jike-access-token")
            }
        }
        return builder.build()
    }
}
