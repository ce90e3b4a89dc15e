/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;

/** Before a write, removes the least recently used keys until the new bytes fit in maxBytes. */
public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public boolean requiresCacheSpanTouches() {
        return true;
    }

    @Override
    public void onCacheInitialized() {
    }

    @Override
    public void onStartFile(Cache cache, String key, long position, long length) {
        if (length == C.LENGTH_UNSET) return;
        while (cache.getCacheSpace() + length > maxBytes) {
            // This removes whole keys, and only for a SimpleCache; ExoPlayer's evictor removes
            // single spans from the set of spans it tracks itself.
            String oldest = cache instanceof SimpleCache ? ((SimpleCache) cache).getLeastRecentlyUsedKey() : null;
            if (oldest == null) break;
            cache.removeResource(oldest);
        }
    }
}
