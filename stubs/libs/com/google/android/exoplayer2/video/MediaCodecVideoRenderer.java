/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.video;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

/** A video renderer; the stand-in decodes nothing, so no codec ever asks for the workaround. */
public class MediaCodecVideoRenderer implements Renderer {
    public static final int TRACK_TYPE_VIDEO = 2;

    /**
     * Every argument is dropped here, so no listener ever hears of frames or decoders, while
     * ExoPlayer's renderer keeps the selector, DRM manager and event listener and reports through
     * them.
     */
    public MediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector,
                                   long allowedJoiningTimeMs,
                                   @Nullable DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                   boolean playClearSamplesWithoutKeys, boolean enableDecoderFallback,
                                   @Nullable Handler eventHandler,
                                   @Nullable VideoRendererEventListener eventListener,
                                   int maxDroppedFramesToNotify) {
    }

    @Override
    public int getTrackType() {
        return TRACK_TYPE_VIDEO;
    }

    protected boolean codecNeedsSetOutputSurfaceWorkaround(String name) {
        return false;
    }
}
