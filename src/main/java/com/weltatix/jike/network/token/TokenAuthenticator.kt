/*
 * OkHttp authenticator that answers a 401 by refreshing tokens and retrying once. The retry is
 * marked with a header so that a second 401 on it is treated as final. Unrecoverable cases end in
 * a one-time prompt on the top activity that opens login.
 */
package com.weltatix.jike.network.token

import android.text.TextUtils
import com.weltatix.jike.business.login.domain.LoginNavigator
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.Toaster
import java.io.IOException
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class TokenAuthenticator : Authenticator {

    /**
     * 保证只提示一次
     */
    private var loginExpired: Boolean = false

    @Throws(IOException::class)
    override fun authenticate(route: Route?, response: Response): Request? {
        // Returning null tells OkHttp not to retry, so non-401 responses pass through.
        if (response.code != 401) {
            return null
        }
        val url = response.request.url.toString()
        // Only retries built below carry this header, so its presence means the refreshed token
        // was rejected too.
        if (!TextUtils.isEmpty(response.request.header("AuthorizationToken"))) {
            Logger.instance.logError(TokenException("token expired after refresh url $url"))
        } else {
            Logger.debug("token expired url $url")
            if (!TokenRefresher.isRefreshUrl(url)) {
                val ok = TokenRefresher.refreshAndRetry(response.request)
                if (ok != null) {
                    // Marks the retry so that its own 401 takes the branch above instead of
                    // refreshing again.
                    return ok.newBuilder().header("AuthorizationToken", "follow-up").build()
                }
                return null
            } else {
                Logger.instance.logError(TokenException("refresh token 401"))
            }
        }
        // 假设失败了，请求要求用户重新登录
        ServiceHub.handlerService.post {
            // Runs on the handler's thread; the flag is never reset, so this instance prompts
            // once.
            if (!loginExpired) {
                loginExpired = true
                ActivityTracker.instance.topActivity?.apply {
                    Toaster.showText("登录信息已过期，请重新登录")
                    LoginNavigator.navigateToLogin(this)
                }
            }
        }
        return null
    }

    companion object
}
