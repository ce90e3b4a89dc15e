/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.os.SystemClock;

/** Estimates the bitrate from the bytes and the time of the network transfers it was told of. */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {

    public static final class Builder {
        /**
         * The context is ignored here.
         */
        public Builder(Context context) {
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter();
        }
    }

    private int streamCount;
    private long sampleStartTimeMs;
    private long sampleBytes;
    private long totalBytes;
    private long totalTimeMs;

    private DefaultBandwidthMeter() {
    }

    @Override
    public synchronized long getBitrateEstimate() {
        // This is an overall average of bytes over time, 0 until a transfer ends; ExoPlayer's
        // meter returns a weighted median of samples, starting from an initial estimate for the
        // network.
        return totalTimeMs <= 0 ? 0 : totalBytes * 8000 / totalTimeMs;
    }

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (!isNetwork) return;
        if (streamCount++ == 0) {
            sampleStartTimeMs = SystemClock.elapsedRealtime();
            sampleBytes = 0;
        }
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytes) {
        if (isNetwork) sampleBytes += bytes;
    }

    @Override
    public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (!isNetwork || streamCount == 0) return;
        if (--streamCount == 0) {
            totalTimeMs += SystemClock.elapsedRealtime() - sampleStartTimeMs;
            totalBytes += sampleBytes;
        }
    }
}
