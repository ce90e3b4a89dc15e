/*
 * Returns a copy of a request pointed at the next CDN host from the configured list. It returns
 * null when the network is down, the list has fewer than two hosts, or the request's host is not
 * in the list. The second argument is attached to the copy as a tag keyed by its runtime class.
 */
package com.weltatix.jike.network.interceptor

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.BiResponseMapper
import com.weltatix.jike.global.DcConfigManager
import okhttp3.Request

/**
 * desc: cdn 切换拦截器
 *
 */

class CdnSwitchInterceptor : BiResponseMapper<Request, Any, Request?> {
    override fun call(t: Request, u: Any): Request? {
        return switchCdn(t, u)
    }

    fun switchCdn(request: Request, any: Any): Request? {
        if (!ServiceHub.networkService.isConnected) {
            return null
        }

        val cdnList = DcConfigManager.loadOrGetManifest(true).base.systemSettings.cdnList
        // 如果 cdn 列表长度小于2，则不需要切换
        if (cdnList.size < 2) {
            return null
        }

        // 当前请求的url
        val url = request.url.toUri()
        val host = url.host
        // 当前url的host在 cdn 列表中的位置
        val currentIndex = cdnList.indexOf(host)
        if (currentIndex < 0) {
            return null
        }
        // 切换到 cdn 列表中的下一个
        var nextIndex = currentIndex + 1
        // Wraps around: with list [a, b, c] and host c, index 2 gives next 3, which resets to 0,
        // so a is used.
        if (nextIndex >= cdnList.size) {
            // 使用列表中的第一个
            nextIndex = 0
        }
        // 替换 cdn 后的url
        val newUrl = url.toString().replace(host, cdnList[nextIndex], false)
        return request.newBuilder().tag(any.javaClass, any).url(newUrl).build()
    }
}
