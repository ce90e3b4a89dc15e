/*
 * Builds an ExoPlayer MediaSource for a VideoUrl and hands it to prepareBlock. A non-empty
 * videoPath is opened as a local file and read through an MP4-only progressive source. Otherwise
 * the URL is classified as HLS, DASH, SmoothStreaming or progressive, then fetched over OkHttp,
 * optionally through a disk cache. Each instance keeps its own copy of the format hints and drops
 * each hint once it has matched, so every further prepareIfNeeded call rebuilds the source with
 * the next candidate type until it reaches progressive. The companion holds one shared
 * SimpleCache, which cacheVideo also fills ahead of playback.
 */
package com.weltatix.jike.player

import android.net.Uri
import android.text.TextUtils
import android.util.Pair
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.database.DefaultDatabaseProvider
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheUtil
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.Util
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.network.dns.ShortTimeoutClient
import com.weltatix.jike.player.model.VideoUrl
import okhttp3.Call
import okhttp3.Request
import java.io.File

class MediaSourceLoader(private val videoUrl: VideoUrl,
                        private val prepareBlock: (MediaSource) -> Unit,
                        private val errorCallback: (Exception) -> Unit) {

    /**
     * Per-instance mutable copy of formatHints; detectType removes each hint it matches, so the
     * list shrinks with every network prepare. It stays empty for local files.
     */
    private val formats = ArrayList<Pair<String, Int?>>()
    /**
     * Type chosen by the last detectType call; prepareIfNeeded stops rebuilding once it holds
     * C.TYPE_OTHER.
     */
    private var formatType = 0

    init {
        addFormatHints()
    }

    private fun addFormatHints() {
        if (videoUrl.isVideoPathEmpty) {
            formats.addAll(formatHints)
        }
    }

    /**
     * Returns false without doing anything for local files or once progressive has been chosen;
     * otherwise prepares again and returns true. Example: an .m3u8 URL is first built as HLS and
     * its hint removed, the next call finds no hint and builds a progressive source, and a third
     * call returns false.
     */
    fun prepareIfNeeded(): Boolean {
        return if (!videoUrl.isVideoPathEmpty || formatType == C.TYPE_OTHER) {
            false
        } else {
            prepare()
            true
        }
    }

    fun prepare() {
        if (videoUrl.isVideoPathEmpty) {
            prepareBlock(createMediaSource(videoUrl))
        } else {
            // For a local path the source is opened up front, so a missing or unreadable file
            // reaches errorCallback here and prepareBlock is never called.
            val dataSpec = DataSpec(Uri.parse(videoUrl.videoPath))
            val fileDataSource = FileDataSource()

            try {
                fileDataSource.open(dataSpec)
            } catch (e: Exception) {
                errorCallback(e)
                return
            }

            // The factory hands out this same already-opened instance on every createDataSource
            // call.
            val factory = FileDataSourceFactory(fileDataSource)

            // Only the MP4 extractor is offered, so only MP4 containers can be read from local
            // files; the uri is taken from the opened source.
            val source = ProgressiveMediaSource.Factory(factory, Mp4Extractor.FACTORY).createMediaSource(fileDataSource.uri)
            prepareBlock(source)
        }
    }

    private fun createMediaSource(video: VideoUrl): MediaSource {
        val bandwidthMeter = DefaultBandwidthMeter.Builder(ServiceHub.application).build()
        // A fresh bandwidth meter and upstream factory are built on every prepare; only the cache
        // behind them is shared.
        val dataSourceFactory = buildDataSourceFactory(bandwidthMeter, video.headers, video.cacheDir)
        val uri = Uri.parse(video.url)
        // Also consumes the matched hint from formats, which is what moves the next call on to
        // another type.
        formatType = detectType(uri, formats)

        return when (formatType) {
            C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            C.TYPE_DASH -> DashMediaSource.Factory(DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory).createMediaSource(uri)
            C.TYPE_SS -> SsMediaSource.Factory(DefaultSsChunkSource.Factory(dataSourceFactory), dataSourceFactory).createMediaSource(uri)
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            else -> throw IllegalStateException("Unsupported type: $formatType")
        }
    }

    class FileDataSourceFactory(val source: FileDataSource) : DataSource.Factory {
        override fun createDataSource(): FileDataSource {
            return source
        }
    }

    companion object {
        /**
         * Shared and only filled in init; each instance copies it in addFormatHints. Order
         * matters, because the first hint that matches wins.
         */
        private val formatHints = ArrayList<Pair<String, Int?>>()

        /**
         * One SimpleCache for the whole process, created lazily by createCache.
         */
        private var cache: Cache? = null

        init {
            formatHints.add(Pair("m3u8", C.TYPE_HLS))
            formatHints.add(Pair("mpd", C.TYPE_DASH))
            formatHints.add(Pair("ism", C.TYPE_SS))
            formatHints.add(Pair("isml", C.TYPE_SS))
        }

        // A URL ending in a known extension wins; otherwise the path is searched for one.
        // The matched hint is removed so a retry falls through to the next candidate.
        private fun detectType(uri: Uri, formats: MutableList<Pair<String, Int?>>): Int {
            var matchFormat: Pair<String, Int?>? = null
            for (format in formats) {
                val s = uri.toString()
                val s1 = String.format(".%s", format.first)
                if (s.endsWith(s1)) {
                    matchFormat = format
                    break
                }
            }

            if (matchFormat == null) {
                val path = uri.path?.takeIf { it.isNotEmpty() }
                if (path != null) {
                    for (format in formats) {
                        // A plain substring test on the path, so hint text anywhere in it, such as
                        // a directory named "mpd", also matches.
                        if (path.contains(format.first)) {
                            matchFormat = format
                            break
                        }
                    }
                }
            }

            if (matchFormat != null) {
                formats.remove(matchFormat)
                // All built-in hints carry a non-null type; a null one would still be removed and
                // fall through to C.TYPE_OTHER.
                matchFormat.second?.let { return it }
            }

            return C.TYPE_OTHER
        }

        private fun buildDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter,
                                           headers: Map<String, String>,
                                           cacheDir: File?): DataSource.Factory {
            // A missing or empty User-Agent header falls back to ExoPlayer's default agent string
            // built with the "Jike" app name.
            val userAgent = headers["User-Agent"].let {
                if (TextUtils.isEmpty(it)) Util.getUserAgent(ServiceHub.application, "Jike") else it
            }

            // Requests go through HeaderInterceptor rather than a client directly, so the caller's
            // headers reach every request this factory makes, including manifest and segment
            // loads.
            val upstreamFactory = OkHttpDataSourceFactory(HeaderInterceptor(headers), userAgent, bandwidthMeter)

            // With a cache directory, reads are served from the shared cache and new data is
            // written into it; without one, every read goes to the network.
            return if (cacheDir == null) {
                upstreamFactory
            } else {
                val cache = createCache(cacheDir)
                if (cache == null) {
                    upstreamFactory
                } else {
                    CacheDataSourceFactory(cache, upstreamFactory)
                }
            }
        }

        /**
         * Synchronized so concurrent callers, such as a playback prepare and a background
         * pre-cache, share a single instance, because ExoPlayer allows only one SimpleCache per
         * folder. The first directory passed wins, and later ones are ignored.
         */
        @Synchronized
        private fun createCache(cacheDir: File): Cache? {
            // Evicts least recently used content once the cache exceeds 100 * 1024 * 1024 =
            // 104,857,600 bytes (100 MB).
            return cache ?: SimpleCache(cacheDir, LeastRecentlyUsedCacheEvictor((100 * 1024 * 1024).toLong()),
                    DefaultDatabaseProvider(VideoCacheDatabaseHelper())).also { cache = it }

        }

        class HeaderInterceptor(private val headers: Map<String, String>) : Call.Factory {
            override fun newCall(request: Request): Call {
                var headers = request.headers
                val extraHeaders = this.headers.takeIf { it.isNotEmpty() }
                if (extraHeaders != null) {
                    // Each extra header replaces every same-named header already on the request;
                    // for example, an Accept entry in the map overrides any existing Accept. An
                    // empty map leaves the request's headers as they were.
                    headers = headers.newBuilder().apply {
                        for ((key, value) in extraHeaders) {
                            removeAll(key)
                            add(key, value)
                        }
                    }.build()
                }
                // The request is executed by ShortTimeoutClient's client, not by one owned by this
                // factory.
                return ShortTimeoutClient.okClient.newCall(request.newBuilder().headers(headers).build())
            }
        }

        fun cacheVideo(videoUrl: VideoUrl) {
            val cacheDir = videoUrl.cacheDir
            // Does nothing when the VideoUrl has no cache directory; otherwise it subscribes to
            // the download task and ignores its outcome.
            cacheDir?.let { RxUtils.createFromCallable(CacheDownloadTask(cacheDir, videoUrl)).subscribe() }
        }

        class CacheDownloadTask(private val file: File, private val videoUrl: VideoUrl) : AsyncTask<Unit> {
            override fun call() {
                download()
            }

            // Pre-caches the first 2 MB of the video
            fun download() {
                // Covers bytes 0 up to 2,097,152 (2 * 1024 * 1024) with a null custom key, so the
                // data is stored under the default key derived from the URL.
                val dataSpec = DataSpec(Uri.parse(videoUrl.url), 0L,
                        2097152L, null)
                // Building the factory with the same directory routes the fetch through the shared
                // cache, so the range lands where playback reads it.
                val dataSourceFactory = MediaSourceLoader.buildDataSourceFactory(DefaultBandwidthMeter.Builder(ServiceHub.application).build(), videoUrl.headers, file)
                val dataSource = dataSourceFactory.createDataSource()
                val cache = MediaSourceLoader.createCache(file)
                // The cache key factory, progress listener and cancel flag are all null, so the
                // range is fetched with no progress reporting or cancellation.
                CacheUtil.cache(dataSpec, cache, null, dataSource, null, null)
            }

        }
    }
}
