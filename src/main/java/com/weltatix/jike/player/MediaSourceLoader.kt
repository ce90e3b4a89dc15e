package com.weltatix.jike.player

import android.net.Uri
import android.text.TextUtils
import android.util.Pair
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.l
import com.google.android.exoplayer2.source.p
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.c
import com.google.android.exoplayer2.upstream.cache.i
import com.google.android.exoplayer2.upstream.cache.o
import com.google.android.exoplayer2.upstream.f
import com.google.android.exoplayer2.upstream.h
import com.google.android.exoplayer2.upstream.j
import com.google.android.exoplayer2.util.ac
import com.weltatix.jike.core.Global
import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.network.dns.ShortTimeoutClient
import com.weltatix.jike.player.model.VideoUrl
import okhttp3.ad
import java.io.File

/**
 * Builds a media source for a VideoUrl: a local file when videoPath is set, otherwise a network
 * stream.
 */
class MediaSourceLoader(private val videoUrl: VideoUrl,
                        private val prepareBlock: (l) -> Unit,
                        private val errorCallback: (Exception) -> Unit) {

    /**
     * Remaining format hints for this loader; consumed one per detection attempt.
     */
    private val formats = ArrayList<Pair<String, Int?>>()
    private var formatType = 0

    init {
        addFormatHints()
    }

    /**
     * Only network loads need format hints; local files are always read as plain extractor media.
     */
    private fun addFormatHints() {
        if (videoUrl.isVideoPathEmpty()) {
            formats.addAll(formatHints)
        }
    }

    /**
     * Retries with the next format guess; returns false for local files or once the plain fallback
     * was used.
     */
    fun prepareIfNeeded(): Boolean {
        return if (!videoUrl.isVideoPathEmpty() || formatType == C.TYPE_OTHER) {
            false
        } else {
            prepare()
            true
        }
    }

    fun prepare() {
        if (videoUrl.isVideoPathEmpty()) {
            prepareBlock(createMediaSource(videoUrl))
        } else {
            // Opens the local file up front so an open error reaches errorCallback before the
            // source is built.
            val dataSpec = h(Uri.parse(videoUrl.videoPath))
            val fileDataSource = FileDataSource()

            try {
                fileDataSource.a(dataSpec)
            } catch (e: Exception) {
                errorCallback(e)
            }

            val factory = FileDataSourceFactory(fileDataSource)

            // The factory hands back the same already-opened data source on every request.
            val source = p.a(factory, com.google.android.exoplayer2.extractor.d.h.a).a(fileDataSource.a())
            prepareBlock(source)
        }
    }

    private fun createMediaSource(video: VideoUrl): l {
        val bandwidthMeter = j.a(Global.context).a()
        val dataSourceFactory = buildDataSourceFactory(bandwidthMeter, video.headers, video.cacheDir)
        val uri = Uri.parse(video.url)
        // Detection consumes a hint, so repeated calls try different stream types.
        formatType = detectType(uri, formats)

        return when (formatType) {
            C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            C.TYPE_DASH -> DashMediaSource.Factory(com.google.android.exoplayer2.source.dash.e.a(dataSourceFactory), dataSourceFactory).createMediaSource(uri)
            C.TYPE_SS -> SsMediaSource.Factory(com.google.android.exoplayer2.source.smoothstreaming.a.a(dataSourceFactory), dataSourceFactory).createMediaSource(uri)
            C.TYPE_OTHER -> p.a(dataSourceFactory).a(uri)
            else -> throw IllegalStateException("Unsupported type: $formatType")
        }
    }

    class FileDataSourceFactory(val source: FileDataSource) : f.a {
        override fun a(): FileDataSource {
            return source
        }
    }

    companion object {
        private val formatHints = ArrayList<Pair<String, Int?>>()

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
            // Example: "x.m3u8" matches HLS by suffix; "/hls/x?id=1" falls back to a path search
            // for "m3u8".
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
                        if (path.contains(format.first)) {
                            matchFormat = format
                            break
                        }
                    }
                }
            }

            if (matchFormat != null) {
                formats.remove(matchFormat)
                matchFormat.second?.let { return it }
            }

            // Without a match the stream is treated as plain progressive media.
            return C.TYPE_OTHER
        }

        private fun buildDataSourceFactory(bandwidthMeter: j,
                                           headers: Map<String, String>,
                                           cacheDir: File?): f.a {
            // Falls back to a default agent built from the context and "Jike" when no User-Agent
            // header is supplied.
            val userAgent = headers["User-Agent"].let {
                if (TextUtils.isEmpty(it)) ac.a(Global.context, "Jike") else it
            }

            val upstreamFactory = com.google.android.exoplayer2.c.a.b(HeaderInterceptor(headers), userAgent, bandwidthMeter)

            // With no cache directory, or if a cache cannot be built, requests go straight
            // upstream.
            return if (cacheDir == null) {
                upstreamFactory
            } else {
                val cache = createCache(cacheDir)
                if (cache == null) {
                    upstreamFactory
                } else {
                    c(cache, upstreamFactory)
                }
            }
        }

        /**
         * One cache per process: the first directory passed wins, limited to 100 MB (104857600
         * bytes) with least-recent eviction.
         */
        private fun createCache(cacheDir: File): Cache? {
            return cache ?: com.google.android.exoplayer2.upstream.cache.p(cacheDir, o((100 * 1024 * 1024).toLong()),
                    com.google.android.exoplayer2.database.b(VideoCacheDatabaseHelper())).also { cache = it }

        }

        /**
         * Replaces any existing header with the same name instead of adding a duplicate.
         */
        class HeaderInterceptor(private val headers: Map<String, String>) : okhttp3.f.a {
            override fun a(request: ad): okhttp3.f {
                var headers = request.g()
                val extraHeaders = this.headers.takeIf { it.isNotEmpty() }
                if (extraHeaders != null) {
                    headers = headers.c().apply {
                        for ((key, value) in extraHeaders) {
                            b(key)
                            a(key, value)
                        }
                    }.b()
                }
                // Each request is sent through the short-timeout client, not the caller's default
                // client.
                return ShortTimeoutClient.getClient().a(request.c().a(headers).b())
            }
        }

        /**
         * Does nothing without a cache directory; otherwise the download runs on a background Rx
         * task.
         */
        fun cacheVideo(videoUrl: VideoUrl) {
            val cacheDir = videoUrl.cacheDir
            cacheDir?.let { RxUtils.createFromCallable(CacheDownloadTask(cacheDir, videoUrl)).m() }
        }

        class CacheDownloadTask(private val file: File, private val videoUrl: VideoUrl) : AsyncTask<Unit> {
            override fun call() {
                download()
            }

            // Pre-caches the first 2 MB of the video
            fun download() {
                // Fetches bytes 0 to 2097152 (2 MB) so playback can start from cache.
                val dataSpec = h(Uri.parse(videoUrl.url), 0L,
                        2097152L, null)
                val dataSourceFactory = MediaSourceLoader.buildDataSourceFactory(j.a(Global.context).a(), videoUrl.headers, file)
                val dataSource = dataSourceFactory.a()
                val cache = MediaSourceLoader.createCache(file)
                i.a(dataSpec, cache, null, dataSource, null, null)
            }

        }
    }
}
