/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.upstream;

/**
 * Lacks onTransferInitializing, which ExoPlayer's listener also declares.
 */
public interface TransferListener {
    void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork);

    void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred);

    void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork);
}
