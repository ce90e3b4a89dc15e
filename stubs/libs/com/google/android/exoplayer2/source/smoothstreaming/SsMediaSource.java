/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** SmoothStreaming: reads the manifest's Duration/TimeScale and the first video quality's size. */
public final class SsMediaSource extends BaseMediaSource {

    public static final class Factory {
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(SsChunkSource.Factory chunkSourceFactory, @Nullable DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory != null ? manifestDataSourceFactory
                    : ((DefaultSsChunkSource.Factory) chunkSourceFactory).dataSourceFactory;
        }

        public SsMediaSource createMediaSource(Uri manifestUri) {
            return new SsMediaSource(manifestUri, manifestDataSourceFactory);
        }
    }

    private static final Pattern MEDIA = Pattern.compile("<SmoothStreamingMedia\\b[^>]*>");
    /**
     * Needs MaxWidth before MaxHeight inside one QualityLevel tag, while ExoPlayer's XML parser
     * reads these attributes in any order.
     */
    private static final Pattern QUALITY = Pattern.compile("<QualityLevel\\b[^>]*MaxWidth=\"(\\d+)\"[^>]*MaxHeight=\"(\\d+)\"");

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private SsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    protected Timeline prepareSourceInternal(@Nullable TransferListener mediaTransferListener) throws IOException {
        // Reads the manifest once with regular expressions, not with ExoPlayer's SsManifestParser,
        // and ExoPlayer also reloads live manifests.
        String manifest = new String(load(dataSourceFactory, uri), StandardCharsets.UTF_8);
        Matcher media = MEDIA.matcher(manifest);
        if (!media.find()) throw new ParserException("Not a SmoothStreaming manifest");
        String header = media.group();
        long timescale = attribute(header, "TimeScale", 10_000_000L);
        long duration = attribute(header, "Duration", 0);
        // Matches only TRUE or true, while ExoPlayer's parser uses Boolean.parseBoolean, which
        // accepts any letter case.
        boolean live = header.contains("IsLive=\"TRUE\"") || header.contains("IsLive=\"true\"");
        long durationUs = duration == 0 ? C.TIME_UNSET : duration * C.MICROS_PER_SECOND / timescale;
        Matcher quality = QUALITY.matcher(manifest);
        setTracks(quality.find() ? Format.createVideoSampleFormat(null, Integer.parseInt(quality.group(1)),
                Integer.parseInt(quality.group(2)), 1f) : null);
        return new SinglePeriodTimeline(durationUs, !live, live, live);
    }

    private static long attribute(String tag, String name, long fallback) {
        Matcher m = Pattern.compile("\\b" + name + "=\"(\\d+)\"").matcher(tag);
        return m.find() ? Long.parseLong(m.group(1)) : fallback;
    }
}
