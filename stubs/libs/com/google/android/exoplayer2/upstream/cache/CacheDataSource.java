/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Reads what the cache holds, then the rest from upstream while writing it into the cache. */
public final class CacheDataSource implements DataSource {
    private final Cache cache;
    private final DataSource upstream;

    @Nullable private Uri uri;
    private String key;
    private long readPosition;
    private long bytesRemaining;

    @Nullable private RandomAccessFile cacheFile;
    private long cacheFileEnd;
    private boolean upstreamOpen;
    @Nullable private File writeFile;
    @Nullable private FileOutputStream writeOut;
    private long written;

    /**
     * Each upstream stretch goes into one cache file with no size cap, while ExoPlayer's source
     * splits what it writes into files of bounded size.
     */
    public CacheDataSource(Cache cache, DataSource upstream) {
        this.cache = cache;
        this.upstream = upstream;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        key = dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
        readPosition = dataSpec.position;
        // An unset length stays unset here until upstream answers; ExoPlayer's source first looks
        // for a content length stored in the cache's metadata.
        bytesRemaining = dataSpec.length;
        openNextSource();
        return bytesRemaining;
    }

    private void openNextSource() throws IOException {
        // Hole spans are never released here; ExoPlayer's source gets them locked and calls
        // releaseHoleSpan when done.
        CacheSpan span = cache.startReadWrite(key, readPosition);
        if (span.isCached) {
            cacheFile = new RandomAccessFile(span.file, "r");
            cacheFile.seek(readPosition - span.position);
            cacheFileEnd = span.position + span.length;
        } else {
            long resolved = upstream.open(new DataSpec(uri, readPosition, bytesRemaining, key));
            upstreamOpen = true;
            if (bytesRemaining == C.LENGTH_UNSET) bytesRemaining = resolved;
            writeFile = cache.startFile(key, readPosition, bytesRemaining);
            writeOut = new FileOutputStream(writeFile);
            written = 0;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) return 0;
        if (bytesRemaining == 0) return C.RESULT_END_OF_INPUT;
        int length = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(readLength, bytesRemaining);
        int read;
        if (cacheFile != null) {
            long available = cacheFileEnd - readPosition;
            if (available <= 0) {
                closeCurrentSource();
                openNextSource();
                return read(buffer, offset, readLength);
            }
            read = cacheFile.read(buffer, offset, (int) Math.min(length, available));
        } else if (upstreamOpen) {
            read = upstream.read(buffer, offset, length);
            if (read > 0) {
                writeOut.write(buffer, offset, read);
                written += read;
            }
        } else {
            return C.RESULT_END_OF_INPUT;
        }
        if (read <= 0) {
            if (bytesRemaining == C.LENGTH_UNSET) bytesRemaining = 0;
            return C.RESULT_END_OF_INPUT;
        }
        readPosition += read;
        if (bytesRemaining != C.LENGTH_UNSET) bytesRemaining -= read;
        return read;
    }

    @Nullable
    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        closeCurrentSource();
    }

    private void closeCurrentSource() throws IOException {
        try {
            if (cacheFile != null) cacheFile.close();
            if (upstreamOpen) upstream.close();
        } finally {
            cacheFile = null;
            upstreamOpen = false;
            if (writeOut != null) {
                writeOut.close();
                writeOut = null;
                cache.commitFile(writeFile, written);
                writeFile = null;
            }
        }
    }
}
