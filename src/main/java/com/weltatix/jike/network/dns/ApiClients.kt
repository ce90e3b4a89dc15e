/*
 * Builds two OkHttp clients in one initClients call: a main client with custom DNS, 10-second call
 * and connect timeouts, a cookie jar over a persistent cookie store, an authenticator, the
 * caller's interceptors and its own dispatcher; and a "clean" client that has only a 15-second
 * write timeout. Both can get the Stetho network interceptor, loaded by reflection. initClients
 * must run before any enqueue, execute or addInterceptor call, because the lateinit fields throw
 * until assigned. addInterceptor swaps in a rebuilt main client, so only calls made afterwards see
 * the new interceptor.
 */
package com.weltatix.jike.network.dns

import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.network.PersistentCookieStore
import okhttp3.Authenticator
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.joor.Reflect
import org.joor.ReflectException
import java.net.CookieStore
import java.util.concurrent.TimeUnit

object ApiClients {

    @JvmStatic
    lateinit var cookieStore: CookieStore
        private set

    private lateinit var client: OkHttpClient
    // 不带 Cookie、鉴权和拦截器列表的客户端
    private lateinit var cleanClient: OkHttpClient

    @JvmStatic
    fun initClients(enableStetho: Boolean, authenticator: Authenticator, interceptors: List<Interceptor>) {
        val builder = OkHttpClient.Builder()
                .dns(OkDns.instance)
                .callTimeout(10L, TimeUnit.SECONDS)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .cookieJar(PersistentCookieJar(PersistentCookieStore().apply {
                    // Assigned inside apply so the public cookieStore is the same instance the jar
                    // reads and writes.
                    cookieStore = this
                }))
                .authenticator(authenticator)

        interceptors.forEach {
            builder.addInterceptor(it)
        }

        builder.writeTimeout(15, TimeUnit.SECONDS)

        // Uses default DNS and timeouts and has no cookie jar, authenticator or caller
        // interceptors.
        val cleanBuilder = OkHttpClient.Builder().writeTimeout(15, TimeUnit.SECONDS)

        if (enableStetho) {
            // Reflection means the code compiles and runs without Stetho; if the class cannot be
            // loaded, ReflectException is logged and both clients are built without it.
            try {
                val clazz = "com.facebook.stetho.okhttp3.StethoInterceptor"
                val obj = Reflect.onClass(clazz).create().get<Any>()
                val interceptor = obj as Interceptor
                builder.addNetworkInterceptor(interceptor)
                // The same interceptor instance is shared by both clients.
                cleanBuilder.addNetworkInterceptor(interceptor)
            } catch (e: ReflectException) {
                Logger.d(e.toString())
            }

        }

        // This dispatcher is used only by the main client, so its request queue is separate from
        // cleanClient's.
        val dispatcher = Dispatcher()
        dispatcher.maxRequests = 64
        builder.dispatcher(dispatcher)

        client = builder.build()
        cleanClient = cleanBuilder.build()
    }

    @JvmStatic
    fun addInterceptor(interceptor: Interceptor) {
        val builder = client.newBuilder()
        // contains compares against the application interceptors only; adding an interceptor
        // already present leaves the client unchanged.
        if (!builder.interceptors().contains(interceptor)) {
            client = builder.addInterceptor(interceptor).build()
        }
    }

    @JvmStatic
    fun enqueueClean(request: Request, callback: Callback) {
        cleanClient.newCall(request).enqueue(callback)
    }

    @JvmStatic
    fun enqueue(request: Request, callback: Callback) {
        client.newCall(request).enqueue(callback)
    }

    @JvmStatic
    fun executeClean(request: Request): Response {
        // Blocks the calling thread; the caller owns the returned Response and must close it.
        return cleanClient.newCall(request).execute()
    }

    @JvmStatic
    fun execute(request: Request): Response {
        return client.newCall(request).execute()
    }
}
