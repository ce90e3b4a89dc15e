/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.upstream.cache;

import androidx.annotation.Nullable;

import java.io.File;

public class CacheSpan {
    public final String key;
    public final long position;
    public final long length;
    public final boolean isCached;
    @Nullable public final File file;

    /**
     * Takes no last-touch time, unlike ExoPlayer's constructor; a null file marks a hole in both.
     */
    public CacheSpan(String key, long position, long length, @Nullable File file) {
        this.key = key;
        this.position = position;
        this.length = length;
        this.isCached = file != null;
        this.file = file;
    }
}
