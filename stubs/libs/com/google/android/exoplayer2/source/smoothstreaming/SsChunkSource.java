/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {
    /**
     * Empty here; ExoPlayer's Factory declares createChunkSource.
     */
    interface Factory {
    }
}
