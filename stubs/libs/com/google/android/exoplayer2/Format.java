/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2;

import androidx.annotation.Nullable;

/** The format of one track; here only what a video size report needs. */
public final class Format {
    public static final int NO_VALUE = -1;

    @Nullable public final String sampleMimeType;
    public final int width;
    public final int height;
    public final float pixelWidthHeightRatio;

    private Format(@Nullable String sampleMimeType, int width, int height, float pixelWidthHeightRatio) {
        this.sampleMimeType = sampleMimeType;
        this.width = width;
        this.height = height;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
    }

    /**
     * The library's video factory methods also take an id, codecs, bitrate, frame rate and
     * initialization data.
     */
    public static Format createVideoSampleFormat(@Nullable String sampleMimeType, int width, int height,
                                                 float pixelWidthHeightRatio) {
        return new Format(sampleMimeType, width, height, pixelWidthHeightRatio);
    }
}
