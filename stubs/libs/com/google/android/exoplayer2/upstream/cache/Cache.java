/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * A cache of media bytes by key. This stand-in caches one contiguous range per key, from
 * position 0.
 */
public interface Cache {

    class CacheException extends IOException {
        public CacheException(String message) {
            super(message);
        }

        public CacheException(Throwable cause) {
            super(cause);
        }
    }

    /** Positive: bytes cached from position (at most length); negative: the hole's length. */
    long getCachedLength(String key, long position, long length);

    /** The cached span holding position, or a hole span ({@code isCached} false). */
    CacheSpan startReadWrite(String key, long position) throws CacheException;

    /** A file to write the bytes of [position, position + length) into, before commitFile. */
    File startFile(String key, long position, long length) throws CacheException;

    void commitFile(File file, long length) throws CacheException;

    void removeResource(String key);

    Set<String> getKeys();

    long getCacheSpace();

    void release();
}
