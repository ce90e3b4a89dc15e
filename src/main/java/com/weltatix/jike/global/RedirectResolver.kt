package com.weltatix.jike.global

import com.weltatix.jike.network.dns.OkHttpHelper
import io.reactivex.ad
import io.reactivex.af
import okhttp3.Request

/**
 * Emits the redirect target of the URL, or the URL itself when no redirect target is found.
 */
class RedirectResolver(val url: String) : af<String> {
    override fun subscribe(emitter: ad<String>) {
        var resolveUrl = url
        val request = Request.Builder().a(url).a().b()
        val response = OkHttpHelper.execute(request)
        // A non-empty Location header replaces the requested address
        if (response.n()?.c() == true) {
            response.n()?.a("Location")?.takeIf { it.isNotEmpty() }?.let { resolveUrl = it }
        }
        // Exactly one value is emitted, and the request runs on the subscribing thread.
        emitter.a(resolveUrl)
    }
}
