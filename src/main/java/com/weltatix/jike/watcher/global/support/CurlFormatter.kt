/*
 * Turns a captured HTTP request into a single-line curl command. It collects parts in order: the
 * method, each request header, a Content-Type header when the capture has a content type but no
 * header of that name, the body as -d, and finally the quoted URL. These parts are joined with
 * spaces. For example, a GET with header Accept: x to url gives curl -X GET -H "Accept:x" "url".
 */
package com.weltatix.jike.watcher.global.support

import com.weltatix.jike.watcher.global.room.domain.httpcapture.HttpCapture
import com.weltatix.jike.watcher.global.room.domain.httpcapture.HttpHeader
import java.util.LinkedList
import java.util.Locale

object CurlFormatter {

    @JvmStatic
    fun toCurlCommand(httpCapture: HttpCapture): String {
        val buffer = ArrayList<String>()
        // The !! makes a null header list throw a NullPointerException here.
        val headers = LinkedList(httpCapture.getRequestHeaders()!!)
        buffer.add("curl")
        // The method is upper-cased with the default locale, so "post" becomes "-X POST".
        buffer.add(String.format("-X %1\$s", httpCapture.method.uppercase(Locale.getDefault())))
        // Name and value are joined by a bare colon with no space, e.g. -H
        // "Accept:application/json".
        buffer.addAll(headers.map { header ->
            String.format(
                "-H \"%1\$s:%2\$s\"",
                header.name,
                header.value
            )
        })
        // The name match is case-sensitive, so an existing "content-type" header does not stop a
        // "Content-Type" header from being added.
        if (!httpCapture.requestContentType.isNullOrEmpty() && !containsHeader(
                "Content-Type",
                headers
            )
        ) {
            buffer.add(
                String.format(
                    "-H \"%1\$s:%2\$s\"",
                    "Content-Type",
                    httpCapture.requestContentType
                )
            )
        }
        // For example, the body it's becomes -d 'it'\''s'.
        if (!httpCapture.requestBody.isNullOrEmpty()) {
            // single quotes inside the body must be closed, escaped and reopened for the shell
            buffer.add(String.format("-d '%1\$s'", httpCapture.requestBody.replace("'", "'\\''")))
        }
        // The URL is wrapped in double quotes and always comes last.
        buffer.add(String.format("\"%1\$s\"", httpCapture.url))
        return buffer.joinToString(separator = " ")
    }

    /**
     * Returns true at the first exact name match and false for an empty list; a null entry throws
     * through the !!.
     */
    private fun containsHeader(name: String, headers: List<HttpHeader?>): Boolean {
        var contains = false
        if (headers.isNotEmpty()) {
            for (header in headers) {
                if (header!!.name == name) {
                    contains = true
                    break
                }
            }
        }
        return contains
    }
}
