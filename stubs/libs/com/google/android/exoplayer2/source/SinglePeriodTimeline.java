/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

public final class SinglePeriodTimeline extends Timeline {
    private final long durationUs;
    private final boolean isSeekable;
    private final boolean isDynamic;

    /**
     * isLive is stored nowhere, and getWindow fills only three fields, while ExoPlayer's
     * SinglePeriodTimeline sets the other window fields too.
     */
    public SinglePeriodTimeline(long durationUs, boolean isSeekable, boolean isDynamic, boolean isLive) {
        this.durationUs = durationUs;
        this.isSeekable = isSeekable;
        this.isDynamic = isDynamic;
    }

    @Override
    public int getWindowCount() {
        return 1;
    }

    @Override
    public Window getWindow(int windowIndex, Window window) {
        window.durationUs = durationUs;
        window.isSeekable = isSeekable;
        window.isDynamic = isDynamic;
        return window;
    }
}
