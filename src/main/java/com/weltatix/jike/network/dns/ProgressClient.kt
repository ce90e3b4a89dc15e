/*
 * Builds a separate OkHttp client whose first network interceptor wraps request and response
 * bodies with a listener. ProgressListeners turns byte counts into percentages and posts them to
 * DelayCallback objects registered per Context and key. The callback map lives in a companion
 * object, so every ProgressListeners instance shares it. initClient must run before okClient is
 * read. The caller's optional interceptor is added after the progress interceptor.
 */
package com.weltatix.jike.network.dns

import android.content.Context
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.network.DelayCallback
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * desc: 带进度监听的 client
 *
 */

object ProgressClient {
    lateinit var okClient: OkHttpClient
        private set

    fun initClient(interceptor: Interceptor?) {
        val builder = OkHttpClient.Builder()
                .dns(OkDns.instance)
                .addNetworkInterceptor(createInterceptor(ProgressListeners()))
                .connectTimeout(5, TimeUnit.SECONDS)

        val dispatcher = Dispatcher()
        dispatcher.maxRequests = 64
        builder.dispatcher(dispatcher)

        if (interceptor != null) {
            builder.addNetworkInterceptor(interceptor)
        }

        builder.writeTimeout(15, TimeUnit.SECONDS)

        okClient = builder.build()
    }

    private fun createInterceptor(listener: ProgressListener): Interceptor {
        return ProgressInterceptor(listener)
    }

    fun registerListener(context: Context, key: Any, callback: DelayCallback?) {
        callback?.let {
            // putIfAbsent then get lets repeated registrations for one context share one inner
            // map; a second callback with the same key replaces the first, and a null callback is
            // ignored.
            ProgressListeners.listeners.putIfAbsent(context, ConcurrentHashMap())
            ProgressListeners.listeners[context]?.put(key, callback)
        }
    }

    fun unregisterListener(context: Context) {
        // Drops every callback registered for the context at once.
        ProgressListeners.listeners.remove(context)
    }

    private class ProgressInterceptor internal constructor(private val listener: ProgressListener) : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            var req = chain.request()
            // The upload body is wrapped only when there is a body and a tag other than the
            // request itself, and that tag becomes the progress key.
            if (req.body != null && req.tag() != null && req.tag() !== req) {
                req = req.newBuilder().method(req.method, ProgressRequestBody(req.tag(), req.body!!, listener)).build()
            }
            val res = chain.proceed(req)
            // Download progress is keyed by the request URL and is tracked only for successful
            // responses with a body.
            return if (res.isSuccessful && res.body != null) {
                res.newBuilder().body(ProgressResponseBody(req.url, res.body!!, listener)).build()
            } else res
        }
    }

    private class ProgressListeners : ProgressListener {
        override fun onProgress(key: Any, bytesRead: Long, totalBytes: Long) {
            // Skips finished transfers and any non-positive total, which also avoids dividing by
            // zero; for example, 512 of 2048 bytes gives 100*512/2048 = 25.
            if (totalBytes <= bytesRead) {
                return
            }
            val progress = 100 * bytesRead / totalBytes
            // Every context's map is checked, so one key registered under several contexts
            // notifies each of them.
            listeners.values.forEach { map ->
                val callback = map[key]
                if (callback != null) {
                    if (progress == 100L) {
                        map.remove(key)
                    }
                    ServiceHub.handlerService.post({
                        // hasTimeout is checked inside the posted task, so it reflects the
                        // callback's state when the task runs.
                        if (!callback.hasTimeout()) {
                            callback.setTimeout(progress)
                        }
                    })
                }
            }
        }

        companion object {
            /**
             * Entries stay, holding their Context, until unregisterListener removes them.
             */
            val listeners = ConcurrentHashMap<Context, ConcurrentHashMap<Any, DelayCallback>>()
        }
    }
}
