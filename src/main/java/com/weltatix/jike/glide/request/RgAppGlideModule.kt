/*
 * Configures the app's Glide instance. Network GlideUrl fetches go through an OkHttp-based loader,
 * and Huawei ROMs get replacement bitmap decoders. It also sets default request options, the disk
 * cache, memory cache and bitmap pool sizes, the connectivity monitor and the log level. Glide
 * calls applyOptions while building itself and registerComponents with the built instance, and
 * manifest module parsing is turned off.
 */
package com.weltatix.jike.glide.request

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.manager.ConnectivityMonitor
import com.bumptech.glide.manager.ConnectivityMonitorFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.weltatix.jike.core.util.DeviceRom
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.glide.LimitedDownsampler
import com.bumptech.glide.load.resource.bitmap.ByteBufferBitmapDecoder
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.weltatix.jike.glide.request.stream.StreamBitmapDecoder
import com.weltatix.jike.network.dns.ProgressClient
import java.io.InputStream
import java.nio.ByteBuffer

class RgAppGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // load GlideUrl streams through the ProgressClient's OkHttp client
        val okClient = ProgressClient.okClient as okhttp3.Call.Factory
        // prepend puts this loader ahead of Glide's built-in GlideUrl loaders, so it is tried
        // first.
        registry.prepend(GlideUrl::class.java, InputStream::class.java, RgOkHttpUrlLoader.Factory(okClient))

        // Only on Huawei ROMs are ByteBuffer and InputStream bitmap decoding replaced, and both
        // decoders share one Downsampler built from Glide's own pools.
        if (DeviceRom.isHuawei) {
            val downsampler =
                    Downsampler(registry.imageHeaderParsers, context.resources.displayMetrics, glide.bitmapPool, glide.arrayPool)
            registry.prepend(Registry.BUCKET_BITMAP, ByteBuffer::class.java, Bitmap::class.java, ByteBufferBitmapDecoder(downsampler))
            registry.prepend(Registry.BUCKET_BITMAP, InputStream::class.java, Bitmap::class.java, StreamBitmapDecoder(downsampler, glide.arrayPool))
        }
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.apply {
            // disk cache
            setDiskCache(com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, "glide_image_disk_cache", 100L * 1024 * 1024))

            // set default request option
            val defaultOptions = RequestOptions().apply {
                format(DecodeFormat.PREFER_ARGB_8888)
                centerCrop()
                // Requests that don't set their own downsample option get LimitedDownsampler,
                // which clamps the shorter requested side when it exceeds 1500.
                this.downsample(LimitedDownsampler(1500))
            }
            setDefaultRequestOptions(defaultOptions)

            // size the memory cache and bitmap pool
            val calculator = MemorySizeCalculator.Builder(context).apply {
                // The low-memory multiplier applies on low-memory devices in place of the 0.4 one;
                // the two screen counts size the memory cache and bitmap pool computed below.
                setLowMemoryMaxSizeMultiplier(0.25f)
                setMaxSizeMultiplier(0.4f)
                setMemoryCacheScreens(2.0f)
                setBitmapPoolScreens(2.0f)
            }.build()
            setMemoryCache(LruResourceCache(calculator.memoryCacheSize.toLong()))
            setBitmapPool(LruBitmapPool(calculator.bitmapPoolSize.toLong()))

            // set networkConnectivityMonitor
            setConnectivityMonitorFactory(RgConnectivityMonitorFactory)

            // set log level
            setLogLevel(if (SystemUtil.isDebuggable) 3 else 5)
        }
    }

    /**
     * Supplies RgConnectivityMonitor in place of Glide's default monitor; build simply delegates
     * to newConnectivityMonitor.
     */
    private object RgConnectivityMonitorFactory : ConnectivityMonitorFactory {
        fun newConnectivityMonitor(context: Context, listener: ConnectivityMonitor.ConnectivityListener): RgConnectivityMonitor {
            return RgConnectivityMonitor(context, listener)
        }

        override fun build(context: Context, listener: ConnectivityMonitor.ConnectivityListener): ConnectivityMonitor {
            return newConnectivityMonitor(context, listener)
        }

    }

    /**
     * With manifest parsing off, Glide modules declared in AndroidManifest are not loaded.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
