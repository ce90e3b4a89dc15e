/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.source.hls;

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

/** HLS: reads the playlist (a master playlist leads to its first variant) for duration and size. */
public final class HlsMediaSource extends BaseMediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }

    private static final Pattern EXTINF = Pattern.compile("#EXTINF:([\\d.]+)");
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    protected Timeline prepareSourceInternal(@Nullable TransferListener mediaTransferListener) throws IOException {
        // Fetches the playlist once during prepare, while ExoPlayer's HlsPlaylistTracker keeps
        // reloading live media playlists.
        String playlist = read(uri);
        Format video = null;
        if (playlist.contains("#EXT-X-STREAM-INF")) {
            String[] lines = playlist.split("\r?\n");
            String variant = null;
            for (int i = 0; i < lines.length && variant == null; i++) {
                if (!lines[i].startsWith("#EXT-X-STREAM-INF")) continue;
                Matcher size = RESOLUTION.matcher(lines[i]);
                if (size.find()) {
                    video = Format.createVideoSampleFormat(null, Integer.parseInt(size.group(1)),
                            Integer.parseInt(size.group(2)), 1f);
                }
                for (int j = i + 1; j < lines.length; j++) {
                    String line = lines[j].trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        variant = line;
                        break;
                    }
                }
            }
            if (variant == null) throw new ParserException("No variant in master playlist");
            playlist = read(Uri.parse(java.net.URI.create(uri.toString()).resolve(variant).toString()));
        }
        long durationUs = 0;
        Matcher segment = EXTINF.matcher(playlist);
        while (segment.find()) {
            durationUs += (long) (Double.parseDouble(segment.group(1)) * C.MICROS_PER_SECOND);
        }
        boolean live = !playlist.contains("#EXT-X-ENDLIST");
        setTracks(video);
        return new SinglePeriodTimeline(durationUs, !live, live, live);
    }

    private String read(Uri playlistUri) throws IOException {
        String text = new String(load(dataSourceFactory, playlistUri), StandardCharsets.UTF_8);
        // Requires the header at the very first character, while ExoPlayer's playlist parser first
        // skips a UTF-8 byte order mark and leading whitespace.
        if (!text.startsWith("#EXTM3U")) {
            throw new ParserException("Input does not start with the #EXTM3U header.");
        }
        return text;
    }
}
