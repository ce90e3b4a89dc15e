/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.source.dash;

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
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** DASH: reads the MPD for its presentation duration and the first video representation's size. */
public final class DashMediaSource extends BaseMediaSource {

    public static final class Factory {
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DashChunkSource.Factory chunkSourceFactory, @Nullable DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory != null ? manifestDataSourceFactory
                    : ((DefaultDashChunkSource.Factory) chunkSourceFactory).dataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(manifestUri, manifestDataSourceFactory);
        }
    }

    private static final Pattern DURATION = Pattern.compile("mediaPresentationDuration=\"([^\"]+)\"");
    private static final Pattern REPRESENTATION = Pattern.compile("<Representation\\b[^>]*>");
    private static final Pattern WIDTH = Pattern.compile("\\bwidth=\"(\\d+)\"");
    private static final Pattern HEIGHT = Pattern.compile("\\bheight=\"(\\d+)\"");

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private DashMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    protected Timeline prepareSourceInternal(@Nullable TransferListener mediaTransferListener) throws IOException {
        // Scans the MPD text with regular expressions instead of ExoPlayer's DashManifestParser. A
        // size counts only when width and height are both on one Representation tag, so sizes set
        // on an AdaptationSet are missed.
        String mpd = new String(load(dataSourceFactory, uri), StandardCharsets.UTF_8);
        if (!mpd.contains("<MPD")) throw new ParserException("Not a DASH manifest");
        Matcher duration = DURATION.matcher(mpd);
        long durationUs = duration.find() ? C.msToUs(Util.parseXsDuration(duration.group(1))) : C.TIME_UNSET;
        Format video = null;
        Matcher representation = REPRESENTATION.matcher(mpd);
        while (video == null && representation.find()) {
            Matcher width = WIDTH.matcher(representation.group());
            Matcher height = HEIGHT.matcher(representation.group());
            if (width.find() && height.find()) {
                video = Format.createVideoSampleFormat(null, Integer.parseInt(width.group(1)),
                        Integer.parseInt(height.group(1)), 1f);
            }
        }
        boolean dynamic = mpd.contains("type=\"dynamic\"");
        setTracks(video);
        // Always gives one period, while ExoPlayer builds a DashTimeline with one period for each
        // MPD Period.
        return new SinglePeriodTimeline(durationUs, !dynamic, dynamic, dynamic);
    }
}
