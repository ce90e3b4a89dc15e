/*
 * Adapts a java.net.CookieStore to OkHttp's CookieJar by round-tripping cookies through their
 * string form. Saving parses each OkHttp cookie's toString with HttpCookie.parse and stores the
 * results under the request URI. Loading parses each stored HttpCookie back with Cookie.parse
 * against the URL. Cookies that Cookie.parse rejects are dropped.
 */
package com.weltatix.jike.network.dns

import io.reactivex.functions.Consumer
import io.reactivex.Observable
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import java.net.CookieStore
import java.net.HttpCookie
import java.util.LinkedList

/**
 * desc: 以 java.net.CookieStore 存取 Cookie 的 CookieJar
 *
 */

class PersistentCookieJar(private val cookieStore: CookieStore) : CookieJar {

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        Observable.fromIterable(cookies)
                .subscribe { okCookie ->
                    for (javaCookie in HttpCookie.parse(okCookie.toString())) {
                        cookieStore.add(url.toUri(), javaCookie)
                    }
                }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val list = LinkedList<Cookie>()
        Observable.fromIterable(cookieStore.get(url.toUri()))
                .subscribe(CookieConverter<Any>(url, list))
        // fromIterable with no scheduler emits on the subscribing thread, so the list is already
        // filled when returned.
        return list
    }

    private class CookieConverter<T>(private val url: HttpUrl, private val cookies: LinkedList<Cookie>) : Consumer<T> {
        @Throws(Exception::class)
        override fun accept(t: T) {
            convertCookie(t as HttpCookie)
        }

        private fun convertCookie(cookie: HttpCookie) {
            Cookie.parse(url, cookie.toString())?.apply {
                cookies.add(this)
            }
        }
    }
}
