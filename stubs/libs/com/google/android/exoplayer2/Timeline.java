/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2;

/** A media timeline; this stand-in knows windows only. */
public abstract class Timeline {

    public static final class Window {
        public long durationUs = C.TIME_UNSET;
        public boolean isSeekable;
        public boolean isDynamic;

        public long getDurationMs() {
            return C.usToMs(durationUs);
        }
    }

    public abstract int getWindowCount();

    public abstract Window getWindow(int windowIndex, Window window);

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }
}
