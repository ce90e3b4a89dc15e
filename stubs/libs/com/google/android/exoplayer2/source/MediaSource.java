/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.source;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

/**
 * Lacks ExoPlayer's createPeriod, releasePeriod and listener methods.
 */
public interface MediaSource {

    interface MediaSourceCaller {
        void onSourceInfoRefreshed(MediaSource source, Timeline timeline);
    }

    /** Loads the source's timeline; the stand-in player calls it on its playback thread. */
    void prepareSource(MediaSourceCaller caller, @Nullable TransferListener mediaTransferListener);

    void maybeThrowSourceInfoRefreshError() throws IOException;

    void releaseSource(MediaSourceCaller caller);
}
