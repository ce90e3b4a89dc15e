/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A progressive file: its extractor reads the header (duration, video track) from the stream. */
public final class ProgressiveMediaSource extends BaseMediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private final ExtractorsFactory extractorsFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            // Defaults to Mp4Extractor alone, while ExoPlayer's one-argument Factory uses
            // DefaultExtractorsFactory, which covers many container formats.
            this(dataSourceFactory, Mp4Extractor.FACTORY);
        }

        public Factory(DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
            this.dataSourceFactory = dataSourceFactory;
            this.extractorsFactory = extractorsFactory;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri, dataSourceFactory, extractorsFactory);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final ExtractorsFactory extractorsFactory;

    private ProgressiveMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }

    @Override
    protected Timeline prepareSourceInternal(@Nullable TransferListener mediaTransferListener) throws IOException {
        final long[] durationUs = {C.TIME_UNSET};
        final Format[] video = {null};
        ExtractorOutput output = new ExtractorOutput() {
            @Override
            public void format(Format format) {
                if (video[0] == null) video[0] = format;
            }

            @Override
            public void durationUs(long duration) {
                durationUs[0] = duration;
            }
        };
        // Reopens the stream for each extractor and reads the header during prepare, while
        // ExoPlayer's source reads no media there and learns the duration later from its period.
        for (Extractor extractor : extractorsFactory.createExtractors()) {
            InputStream input = new BufferedInputStream(
                    new DataSourceInputStream(dataSourceFactory.createDataSource(), new DataSpec(uri)));
            try {
                if (extractor.read(input, output)) {
                    setTracks(video[0]);
                    // The window is always seekable and never dynamic, while ExoPlayer takes
                    // seekability from the extractor's SeekMap.
                    return new SinglePeriodTimeline(durationUs[0], true, false, false);
                }
            } finally {
                input.close();
            }
        }
        throw new UnrecognizedInputFormatException("None of the available extractors could read the stream.", uri);
    }
}
