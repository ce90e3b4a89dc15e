/*
 * Plugs OkHttp into Glide for GlideUrl models. The Factory builds the loader, the loader wraps
 * each model in a Fetcher, and the Fetcher runs one asynchronous OkHttp call and passes the body
 * stream or the error to Glide's callback. On failure the Fetcher asks RequestInterceptor for a
 * replacement request and, at most once per load, starts it with the same callback. Glide calls
 * cleanup once the data is used and cancel to stop a load; both act on the latest call and
 * response.
 */
package com.weltatix.jike.glide.request

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.util.ContentLengthInputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException
import java.io.InputStream

/**
 * Loads GlideUrl streams through an OkHttp client. A failed request is handed to
 * [RequestInterceptor], which may give another request (another CDN host) to try once.
 */
class RgOkHttpUrlLoader(private val client: Call.Factory) : ModelLoader<GlideUrl, InputStream> {

    override fun buildLoadData(model: GlideUrl, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> {
        // The GlideUrl itself is the cache key, so an image fetched by a retry on another host is
        // cached under the original URL.
        return ModelLoader.LoadData(model, Fetcher(client, model))
    }

    /**
     * Accepts every GlideUrl, so all loads routed to this loader go through OkHttp.
     */
    override fun handles(model: GlideUrl): Boolean = true

    class Factory(private val client: Call.Factory) : ModelLoaderFactory<GlideUrl, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> {
            return RgOkHttpUrlLoader(client)
        }

        /**
         * Nothing to release; the client belongs to whoever passed it in.
         */
        override fun teardown() {
        }
    }

    /**
     * One Fetcher per load; its fields carry that load's state between Glide's thread and OkHttp's
     * callback thread.
     */
    private class Fetcher(private val client: Call.Factory, private val url: GlideUrl) : DataFetcher<InputStream>, Callback {
        private var callback: DataFetcher.DataCallback<in InputStream>? = null
        private var call: Call? = null
        private var body: ResponseBody? = null
        private var stream: InputStream? = null
        private var retried = false

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            val builder = Request.Builder().url(url.toStringUrl())
            // The GlideUrl's headers are copied onto the request, and the interceptor later
            // receives this built request with them.
            for ((key, value) in url.headers) {
                builder.addHeader(key, value)
            }
            // Stored before the call starts, because the answer may arrive on another thread as
            // soon as it is enqueued.
            this.callback = callback
            start(builder.build())
        }

        private fun start(request: Request) {
            // call always holds the newest call, so a cancel after a retry stops the replacement.
            call = client.newCall(request).also { it.enqueue(this) }
        }

        override fun onFailure(call: Call, e: IOException) {
            // Network errors such as timeouts go to the interceptor first; Glide hears of the
            // failure only when no retry starts.
            if (!retryOrFail(call.request(), e)) {
                callback?.onLoadFailed(e)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // Kept so cleanup can close it after Glide has read the stream.
            body = response.body
            val responseBody = body
            if (response.isSuccessful && responseBody != null) {
                // The declared length lets the wrapper detect a body that ends too early; -1 means
                // no length was given.
                stream = ContentLengthInputStream.obtain(responseBody.byteStream(), responseBody.contentLength())
                callback?.onDataReady(stream)
            } else {
                // For example, a 404 becomes an HttpException with status 404; the response is
                // closed before any retry, so its connection is freed.
                val error = HttpException(response.message, response.code)
                response.close()
                if (!retryOrFail(call.request(), error)) {
                    callback?.onLoadFailed(error)
                }
            }
        }

        /**
         * Starts the interceptor's replacement request once; returns false when there is none.
         */
        private fun retryOrFail(request: Request, error: Exception): Boolean {
            // Only one retry per load: if the replacement fails too, this returns false and the
            // failure is reported.
            if (retried) {
                return false
            }
            val next = RequestInterceptor.retryRequest(request, error) ?: return false
            // Set before start, because the new call's callback may run on another thread before
            // start returns.
            retried = true
            start(next)
            return true
        }

        override fun cleanup() {
            try {
                // A close failure is ignored, so the body is still closed and the callback
                // dropped.
                stream?.close()
            } catch (ignored: IOException) {
            }
            body?.close()
            // With the callback gone, a response arriving after cleanup reaches no one.
            callback = null
        }

        override fun cancel() {
            call?.cancel()
        }

        override fun getDataClass(): Class<InputStream> = InputStream::class.java

        /**
         * Marks the data as fetched from the network.
         */
        override fun getDataSource(): DataSource = DataSource.REMOTE
    }
}
