/*
 * Sets up networking at startup: base URLs, common request headers, token handling, OkHttp
 * interceptors, image CDN switching and watcher activity callbacks. The token interceptor is
 * always first in the list handed to OkHttpHelper. The HTTP, video and image capture interceptors
 * are added only for debug builds or beta users.
 */
package com.weltatix.jike.global.initializer

import com.weltatix.jike.business.network.UnreadStatsRegistry
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.glide.ImageUtil
import com.weltatix.jike.network.CommonHeaders
import com.weltatix.jike.network.ApiUrl
import com.weltatix.jike.network.JikeRequest
import com.weltatix.jike.network.interceptor.CdnSwitchInterceptor
import com.weltatix.jike.network.dns.OkHttpHelper
import com.weltatix.jike.network.token.TokenAuthenticator
import com.weltatix.jike.network.token.TokenInterceptor
import com.weltatix.jike.network.token.TokenStore
import com.weltatix.jike.watcher.WatcherManager
import com.weltatix.jike.watcher.module.http.HttpCaptureInterceptor
import okhttp3.Interceptor

object NetworkInitializer {

    fun init(isDebugBuild: Boolean) {
        DisplayUtil.env

        // init base url
        ApiUrl.setBaseUrl(System.getProperty("jellow.server", "https://api.app.example"))

        // Reads the same jellow.server property as the base URL, so when the property is set both
        // values start from it; only the default differs before replaceHost is applied.
        val unreadBaseUrl = ApiUrl.replaceHost(System.getProperty("jellow.server", "https://io.app.example"))
        UnreadStatsRegistry.registerUnreadStats(unreadBaseUrl)

        // init headers
        val headers = CommonHeaders.getHeaders()
        JikeRequest.putHeaders(headers)

        val debug = isDebugBuild || DisplayUtil.isBetaUser

        // prepare interceptors
        val interceptors = ArrayList<Interceptor>()

        // authorization
        TokenStore.init()
        val tokenInterceptor = TokenInterceptor()
        interceptors.add(tokenInterceptor)

        if (debug) {
            val captureInterceptor = HttpCaptureInterceptor.instance
            interceptors.add(captureInterceptor)
        }

        // init okhttp
        val tokenAuthenticator = TokenAuthenticator()
        // install receives isDebugBuild, not debug, so beta users are not included here.
        OkHttpHelper.install(isDebugBuild, tokenAuthenticator, interceptors)

        OkHttpHelper.addInterceptor(if (debug) HttpCaptureInterceptor.videoInstance else null)
        OkHttpHelper.addNetworkInterceptor(if (debug) HttpCaptureInterceptor.imageInstance else null)

        ImageUtil.registerInterceptor(CdnSwitchInterceptor())
        WatcherManager.registerActivityCallbacks()
    }
}
