/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length;
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups;
        this.length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }
}
