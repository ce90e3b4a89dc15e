/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

public abstract class BaseMediaSource implements MediaSource {
    @Nullable private IOException sourceError;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;

    @Override
    public final void prepareSource(MediaSourceCaller caller, @Nullable TransferListener mediaTransferListener) {
        sourceError = null;
        try {
            // The timeline is returned and passed on here, while ExoPlayer's prepareSourceInternal
            // returns nothing and its sources call refreshSourceInfo.
            Timeline timeline = prepareSourceInternal(mediaTransferListener);
            caller.onSourceInfoRefreshed(this, timeline);
        } catch (IOException e) {
            sourceError = e;
        }
    }

    /** Reads what the timeline and the tracks need; sets the tracks with {@link #setTracks}. */
    protected abstract Timeline prepareSourceInternal(@Nullable TransferListener mediaTransferListener) throws IOException;

    protected final void setTracks(@Nullable Format videoFormat) {
        trackGroups = videoFormat == null ? TrackGroupArray.EMPTY : new TrackGroupArray(new TrackGroup(videoFormat));
    }

    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (sourceError != null) throw sourceError;
    }

    @Override
    public void releaseSource(MediaSourceCaller caller) {
        // Ignores the caller, while ExoPlayer releases the source only after its last caller is
        // gone.
        trackGroups = TrackGroupArray.EMPTY;
    }

    /** Reads a manifest or playlist whole. */
    protected static byte[] load(DataSource.Factory factory, Uri uri) throws IOException {
        DataSourceInputStream input = new DataSourceInputStream(factory.createDataSource(), new DataSpec(uri));
        try {
            return Util.toByteArray(input);
        } finally {
            input.close();
        }
    }
}
