/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

public class DefaultRenderersFactory implements RenderersFactory {
    public static final long DEFAULT_ALLOWED_VIDEO_JOINING_TIME_MS = 5000;
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;

    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }

    /** Builds the video renderers the player would feed; the stand-in player only counts them. */
    ArrayList<Renderer> createVideoRenderers(Handler eventHandler, VideoRendererEventListener eventListener) {
        ArrayList<Renderer> out = new ArrayList<>();
        buildVideoRenderers(context, EXTENSION_RENDERER_MODE_OFF, MediaCodecSelector.DEFAULT, null,
                false, false, eventHandler, eventListener, DEFAULT_ALLOWED_VIDEO_JOINING_TIME_MS, out);
        return out;
    }

    /**
     * The extensionRendererMode argument is ignored, and one MediaCodecVideoRenderer is always
     * added; the library's method also loads extension video renderers by reflection when the mode
     * is not off.
     */
    protected void buildVideoRenderers(Context context, int extensionRendererMode,
                                       MediaCodecSelector mediaCodecSelector,
                                       @Nullable DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                       boolean playClearSamplesWithoutKeys, boolean enableDecoderFallback,
                                       Handler eventHandler, VideoRendererEventListener eventListener,
                                       long allowedVideoJoiningTimeMs, ArrayList<Renderer> out) {
        out.add(new MediaCodecVideoRenderer(context, mediaCodecSelector, allowedVideoJoiningTimeMs,
                drmSessionManager, playClearSamplesWithoutKeys, enableDecoderFallback, eventHandler,
                eventListener, 50));
    }
}
