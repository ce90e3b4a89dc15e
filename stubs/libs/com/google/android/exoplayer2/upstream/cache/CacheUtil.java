/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.upstream.cache;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CacheUtil {

    public interface ProgressListener {
        void onProgress(long requestLength, long bytesCached, long newBytesCached);
    }

    private CacheUtil() {
    }

    /** Reads dataSpec's range through the cache, so that what was missing gets cached. */
    public static void cache(DataSpec dataSpec, Cache cache, @Nullable CacheKeyFactory cacheKeyFactory,
                             DataSource upstream, @Nullable ProgressListener progressListener,
                             @Nullable AtomicBoolean isCanceled) throws IOException, InterruptedException {
        String key = cacheKeyFactory != null ? cacheKeyFactory.buildCacheKey(dataSpec)
                : dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
        CacheDataSource dataSource = new CacheDataSource(cache, upstream);
        byte[] buffer = new byte[128 * 1024];
        try {
            long length = dataSource.open(new DataSpec(dataSpec.uri, dataSpec.absoluteStreamPosition, dataSpec.length, key));
            long done = 0;
            int read;
            // Cached bytes are read again here and counted as new, while ExoPlayer's cache() skips
            // ranges already cached and counts only downloaded bytes as new.
            while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                if (Thread.interrupted() || (isCanceled != null && isCanceled.get())) {
                    throw new InterruptedException();
                }
                done += read;
                if (progressListener != null) progressListener.onProgress(length, done, read);
            }
        } finally {
            dataSource.close();
        }
    }
}
