/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.extractor;

import java.io.IOException;
import java.io.InputStream;

/**
 * ExoPlayer's Extractor has sniff, init, read, seek and release instead.
 */
public interface Extractor {
    /**
     * Reads the stream's header into {@code output}; false when the stream is not of this
     * extractor's format.
     */
    boolean read(InputStream input, ExtractorOutput output) throws IOException;
}
