/*
 * These are three independent string checks built on android.net.Uri. unwrapRedirectUrl reuses
 * isHttpUrl to decide whether a forwarded target is followed.
 */
package com.weltatix.jike.helper

import android.net.Uri

/**
 * Small checks on link strings (web pages, the router's links).
 */
object UriUtils {

    /**
     * Whether [url] is an http or https link (scheme compared case-insensitively).
     */
    @JvmStatic
    fun isHttpUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        // A link with no scheme, such as a bare host or a relative path, does not count as http.
        val scheme = Uri.parse(url).scheme ?: return false
        return scheme.equals("http", true) || scheme.equals("https", true)
    }

    /**
     * A link that only forwards to another http link in its "url" query parameter gives that
     * link (repeatedly); any other link, and null, is returned as it is.
     */
    @JvmStatic
    fun unwrapRedirectUrl(url: String?): String? {
        var current = url ?: return null
        while (true) {
            val target = try {
                // getQueryParameter throws UnsupportedOperationException on an opaque link such as
                // mailto:x, which is then treated as having no target.
                Uri.parse(current).getQueryParameter("url")
            } catch (e: UnsupportedOperationException) {
                null
            }
            // The loop stops when the parameter is missing, equals the current link, or is not an
            // http link.
            if (target == null || target == current || !isHttpUrl(target)) return current
            current = target
        }
    }

    /**
     * A scheme-relative link ("//host/path") gets https, a link without scheme gets http.
     */
    @JvmStatic
    fun toFullUrl(url: String?): String {
        val s = url?.trim() ?: return ""
        return when {
            s.startsWith("//") -> "https:$s"
            Uri.parse(s).scheme == null && s.isNotEmpty() -> "http://$s"
            else -> s
        }
    }
}
