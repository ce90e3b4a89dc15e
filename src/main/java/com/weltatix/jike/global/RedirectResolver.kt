/*
 * Single source that makes a GET request to the URL. It emits the redirect target when the
 * response came through a redirect, and the original URL otherwise.
 */
package com.weltatix.jike.global

import com.weltatix.jike.network.dns.OkHttpHelper
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import okhttp3.Request

class RedirectResolver(val url: String) : SingleOnSubscribe<String> {
    override fun subscribe(emitter: SingleEmitter<String>) {
        var resolveUrl = url
        val request = Request.Builder().url(url).get().build()
        val response = OkHttpHelper.execute(request)
        // A non-empty Location header replaces the requested address
        if (response.priorResponse?.isRedirect == true) {
            response.priorResponse?.header("Location")?.takeIf { it.isNotEmpty() }?.let { resolveUrl = it }
        }
        emitter.onSuccess(resolveUrl)
    }
}
