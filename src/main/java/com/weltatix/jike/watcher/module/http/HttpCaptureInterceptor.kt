/*
 * Records each OkHttp call through this interceptor as an HttpCapture row, except calls whose URL
 * contains an ignored keyword, which pass straight through. The row is saved before the call,
 * again in the finally block with the duration, and once more after the response body is decoded.
 * The three shared instances differ only in the type tag. A failed call, an unsupported charset or
 * a status code the capture rejects also raises a network error notification.
 */
package com.weltatix.jike.watcher.module.http

import android.text.TextUtils
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.FileUtil
import com.weltatix.jike.watcher.global.room.RgWatcherDatabase
import com.weltatix.jike.watcher.global.room.domain.httpcapture.HttpCapture
import com.weltatix.jike.watcher.global.support.NotificationHelper
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import okio.BufferedSource
import okio.GzipSource
import okio.buffer
import okio.Okio

/**
 * The type is copied onto every capture; "VIDEO" skips all response body reading.
 */
class HttpCaptureInterceptor private constructor(
    private val type: String = "NORMAL"
) : Interceptor {

    companion object {
        // 普通
        val instance: HttpCaptureInterceptor by lazy { HttpCaptureInterceptor() }
        // 视频
        val videoInstance: HttpCaptureInterceptor by lazy { HttpCaptureInterceptor("VIDEO") }
        // 图片
        val imageInstance: HttpCaptureInterceptor by lazy { HttpCaptureInterceptor("IMAGE") }

        private val UTF8 = Charset.forName("UTF-8")
        /**
         * These are matched as plain substrings of the whole URL, query string included, so
         * "/api/heartbeat/v2" or "?source=events" is not recorded.
         */
        private val IGNORED_KEYWORDS = listOf("events", "netstat", "heartbeat")
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (IGNORED_KEYWORDS.any { request.url.toString().contains(it) }) {
            return chain.proceed(request)
        }
        var charset: Charset? = UTF8
        // Saving before proceeding makes a row exist while the request is still in flight.
        val capture = HttpCapture().apply { type= this@HttpCaptureInterceptor.type }.also {
            it.wrapperRequest(request)
            RgWatcherDatabase.instance.rxHttpCaptureTable.saveCapture(it)
        }
        // The value comes from currentTimeMillis, so the duration derived from it is in
        // milliseconds.
        val startNanos = System.currentTimeMillis()
        // Process the request body if present.
        val requestBody = request.body
        if (requestBody != null) {
            // If the request has a body, decode it so we can show the requestBody
            val requestBuffer = Buffer()
            // The body is written into a separate buffer for capture. It is gunzipped only when
            // Content-Encoding is exactly "gzip", then always decoded as UTF-8.
            requestBody.writeTo(requestBuffer)
            gunzipIf(requestBuffer, isGzipEncoded(request.headers)).use { buffer ->
                capture.requestBody = buffer.readString(UTF8)
            }
        }
        val response: Response
        // The finally block runs on success and on a rethrown exception, so the duration is stored
        // either way.
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            capture.error = e.toString()
            NotificationHelper.showNetworkErrorNotification(ServiceHub.getApplication(), capture)

            throw e
        } finally {
            // Update the snapshot with the time consumed
            capture.duration = System.currentTimeMillis() - startNanos
            RgWatcherDatabase.instance.rxHttpCaptureTable.saveCapture(capture)
        }
        if (type == "VIDEO") {
            capture.wrapperResponse(response)
        } else {
            response.body?.let {
                val contentType = it.contentType()
                // Null content types fall through to body processing. Media bodies are never read,
                // and the capture is saved at the end without response fields.
                if (contentType?.toString()?.matches(Regex("^(image|audio|video)/.*$")) != true) {
                    // Process The response body if not media request
                    val source = responseBodySource(response)
                    // This loads the entire body into the source's buffer, so the printable check
                    // and the string read below see all of it.
                    source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
                    val buffer = source.buffer()

                    if (contentType != null) {
                        try {
                            // Without a charset parameter, this falls back to UTF-8.
                            charset = contentType.charset(UTF8)
                        } catch (e: UnsupportedCharsetException) {
                            FileUtil.closeQuietly(buffer)
                            capture.error = e.toString()
                            RgWatcherDatabase.instance.rxHttpCaptureTable.saveCapture(capture)
                            NotificationHelper.showNetworkErrorNotification(ServiceHub.getApplication(), capture)

                            return response
                        }

                    }
                    // Binary bodies return before the final save, so the row keeps the state
                    // stored in the finally block.
                    if (!isPrintable(buffer)) {
                        FileUtil.closeQuietly(buffer)
                        return response
                    }
                    capture.wrapperResponse(response)
                    // Reading a clone leaves the buffered bytes in place for the caller that
                    // consumes the response body.
                    capture.responseBody = buffer.clone().readString(charset!!)
                    FileUtil.closeQuietly(buffer)
                    if (!capture.isValidStatusCode())
                        NotificationHelper.showNetworkErrorNotification(ServiceHub.getApplication(), capture)
                }
            }
        }
        RgWatcherDatabase.instance.rxHttpCaptureTable.saveCapture(capture)
        return response
    }

    /**
     * Decodes up to 16 code points from the first 64 bytes. A control character that is not
     * whitespace marks the body as binary, so "{\n" passes and a leading NUL fails. A multibyte
     * character cut off at byte 64 throws EOFException and also counts as not printable.
     */
    private fun isPrintable(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            val byteCount = if (buffer.size < 64) buffer.size else 64L
            // Copying into a prefix buffer leaves the original buffer unconsumed.
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false
        }

    }

    private fun isGzipEncoded(headers: Headers): Boolean {
        // A missing header compares as unequal and gives false, and the match is case-sensitive.
        return TextUtils.equals(headers.get("Content-Encoding"), "gzip")
    }

    @Throws(IOException::class)
    private fun gunzipIf(source: BufferedSource, gzip: Boolean): BufferedSource {
        return if (gzip) GzipSource(source).buffer() else source
    }

    @Throws(IOException::class)
    private fun responseBodySource(response: Response): BufferedSource {
        if (isGzipEncoded(response.headers)) {
            // peekBody copies at most 250000 bytes without consuming the real body. A smaller
            // result means the whole compressed body fit and can be gunzipped. Otherwise this
            // falls back to the raw, still compressed source.
            val source = response.peekBody(250000L).source()
            if (source.buffer.size < 250000L) {
                return gunzipIf(source, true)
            } else {
                Logger.e("too long")
            }
        }
        return response.body!!.source()
    }
}
