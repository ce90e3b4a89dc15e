/*
 * Keeps cookies in memory, grouped by root domain and keyed by cookieKey, and mirrors changes into
 * MMKV. Construction reloads everything from storage. add and remove update the map at once: add
 * writes to storage later on ServiceHub.handlerService, while remove writes on the calling thread.
 * get and getCookies return the HttpCookie objects held in the map itself, re-encoding their
 * values in place on every read.
 */
package com.weltatix.jike.network

import android.net.Uri
import android.text.TextUtils
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.network.dns.OkHttpHelper.encodeHeaderValue
import com.weltatix.jike.network.domain.Cookie
import com.tencent.mmkv.MMKV
import io.reactivex.Observable
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI
import java.net.URISyntaxException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet

/**
 * 用MMKV做持久化的CookieStore
 * 以根域名为key保存该域名下所有Cookie的key（逗号分隔），每个Cookie以 "cookie_" + key 单独保存
 */
class PersistentCookieStore : CookieStore {

    private val prefs = MMKV.mmkvWithID("CookiePrefsFile")
    private val cookieMap = ConcurrentHashMap<String, ConcurrentHashMap<String, HttpCookie>>()

    init {
        // Every stored key is read as a domain index whose value is a comma-separated list of
        // cookie keys. Each listed cookie is decoded from its "cookie_" entry, and entries that
        // fail to decode are deleted. With no scheduler, the Observable runs synchronously inside
        // the constructor.
        val keys = prefs.allKeys() ?: arrayOf<String>()
        val keyList = keys.toList()
        Observable.fromIterable(keyList)
                .subscribe { k ->
                    val rootDomain = getRootDomain(k)
                    val value = prefs.getString(k, null)
                    if (value != null) {
                        for (v in TextUtils.split(value, ",")) {
                            val cookie = prefs.getString("cookie_$v", null)
                            if (cookie != null) {
                                val decodeCookie = deserializeCookie(cookie)

                                if (decodeCookie != null) {
                                    cookieMap.putIfAbsent(rootDomain, ConcurrentHashMap())
                                    cookieMap[rootDomain]!![v] = decodeCookie
                                } else {
                                    prefs.removeValueForKey("cookie_$v")
                                }
                            }
                        }
                    }
                }
    }

    override fun add(uri: URI, cookie: HttpCookie) {
        val key = cookieKey(cookie)
        val rootDomain = getRootDomain(uri.host)
        cookie.domain = rootDomain
        // An expired cookie drops its entry. A non-expired cookie with an empty value gets a
        // domain bucket but is not stored.
        if (!cookie.hasExpired()) {
            cookieMap.putIfAbsent(rootDomain, ConcurrentHashMap())
            if (!TextUtils.isEmpty(cookie.value))
                cookieMap[rootDomain]!![key] = cookie
        } else if (cookieMap.containsKey(rootDomain)) {
            cookieMap[rootDomain]?.remove(key)
        }
        // Runs for both branches, rewriting the domain's key list from the map and the cookie's
        // entry.
        ServiceHub.handlerService.post {
            try {
                prefs.putString(rootDomain, TextUtils.join(",", copyKeys(cookieMap[rootDomain])))
                prefs.putString(COOKIE_NAME_PREFIX + key, serializeCookie(Cookie(cookie)))
            } catch (e: Exception) {
                Logger.get().error(e)
            }
        }
    }

    override fun get(uri: URI): List<HttpCookie> {
        val parsedUri = if (TextUtils.isEmpty(uri.scheme)) {
            Uri.parse(String.format("https://%s", uri.toString()))
        } else {
            Uri.parse(uri.toString())
        }
        val ret = arrayListOf<HttpCookie>()
        val rootDomain = getRootDomain(parsedUri.host)
        if (cookieMap.containsKey(rootDomain)) {

            try {
                val cookies = cookieMap[rootDomain]!!.values
                for (cookie in cookies) {
                    val encodedValue = cookie.value
                    // Overwrites the stored cookie's value, so the map keeps the encoded form
                    // after this call.
                    cookie.value = encodeHeaderValue(encodedValue)
                    cookie.domain = rootDomain
                }
                ret.addAll(cookies)
            } catch (e: Exception) {
                Logger.get().error(e)
            }

        }
        return ret
    }

    override fun removeAll(): Boolean {
        cookieMap.clear()
        try {
            prefs.clearAll()
        } catch (e: Exception) {
            Logger.get().error(e)
        }

        return true
    }

    override fun remove(uri: URI, cookie: HttpCookie): Boolean {
        val key = cookieKey(cookie)
        val rootDomain = getRootDomain(uri.host)
        var ret = false
        try {
            // The storage is only touched when the cookie is present in memory; otherwise false is
            // returned.
            if (cookieMap.containsKey(rootDomain) && cookieMap[rootDomain]!!.containsKey(key)) {
                cookieMap[rootDomain]!!.remove(key)
                try {
                    prefs.removeValueForKey(COOKIE_NAME_PREFIX + key)
                    prefs.putString(rootDomain, TextUtils.join(",", copyKeys(cookieMap[rootDomain])))
                } catch (e: Exception) {
                    Logger.get().error(e)
                }

                ret = true
            }
        } catch (e: Exception) {
            Logger.get().error(e)
        }

        return ret
    }

    override fun getCookies(): List<HttpCookie> {
        val ret = arrayListOf<HttpCookie>()
        // Iterates a snapshot of the domains, so concurrent adds or removals do not disturb the
        // loop.
        for (host in copyKeys(cookieMap)) {
            val cookies = cookieMap[host]!!.values
            for (cookie in cookies) {
                val encodedValue = cookie.value
                cookie.value = encodeHeaderValue(encodedValue)
            }
            ret.addAll(cookies)
        }

        return ret
    }

    override fun getURIs(): List<URI> {
        val uris = arrayListOf<URI>()
        for (host in copyKeys(cookieMap)) {
            try {
                // A bare host such as "example.com" parses as a relative URI whose path is the
                // host.
                uris.add(URI(host))
            } catch (e: URISyntaxException) {
                Logger.get().error(e)
            }
        }
        return uris
    }

    companion object {

        private val COOKIE_NAME_PREFIX = "cookie_"

        /**
         * For example, name "sid" with domain "example.com" gives "sidexample.com".
         */
        private fun cookieKey(cookie: HttpCookie): String =
                cookie.name + cookie.domain

        // Cookie先转成JSON，再以大写十六进制字符串保存
        private fun serializeCookie(cookie: Cookie?): String? {

            return if (cookie == null) {
                null
            } else JsonUtil.toJson(cookie).toByteArray().toHex()

        }

        private fun deserializeCookie(cookieStr: String): HttpCookie? {
            val bytes = cookieStr.fromHex()

            val cookie = JsonUtil.fromJson(String(bytes), Cookie::class.java)

            return cookie?.cookie
        }

        /**
         * Each byte becomes two hex digits. For example, -1 becomes 255 and then "FF", and 10
         * becomes "a" padded to "0A".
         */
        private fun ByteArray.toHex(): String {
            val result = StringBuilder(size * 2)

            forEach {
                val step = it.toInt()
                val unsigned = if (step < 0) step + 256 else step
                if (unsigned < 16) {
                    result.append('0')
                }
                result.append(Integer.toHexString(unsigned))
            }

            return result.toString().toUpperCase(Locale.US)
        }

        /**
         * Reverses toHex two characters at a time. For example, "0A" gives 0*16+10 = 10 and "FF"
         * gives 255, which is stored as byte -1.
         */
        private fun String.fromHex(): ByteArray {
            val len = this.length
            val data = ByteArray(len / 2)
            var i = 0
            while (i < len) {
                data[i / 2] = ((Character.digit(this[i], 16) shl 4) + Character.digit(this[i + 1], 16)).toByte()
                i += 2
            }
            return data
        }

        /**
         * Copies the keys into a sorted, concurrent set, giving a stable snapshot; a null map
         * yields an empty set.
         */
        private fun copyKeys(map: ConcurrentHashMap<String, *>?): Set<String> {
            val result = ConcurrentSkipListSet<String>()
            if (map != null) {
                val elements = map.keys()
                while (elements.hasMoreElements()) {
                    result.add(elements.nextElement())
                }
            }

            return result
        }

        fun getRootDomain(domain: String?): String {
            var root = domain ?: ""
            if (root.isEmpty()) {
                return root
            }
            val parts = root.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts.size <= 2) {
                return root
            }
            root = String.format("%s.%s", parts[parts.size - 2], parts[parts.size - 1])
            return root
        }
    }
}
