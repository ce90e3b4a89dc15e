/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The player: prepare loads the source's timeline and tracks on a playback thread (reading the
 * media's header, not decoding it), then the state goes to READY; while READY and playWhenReady
 * the position advances with {@link SystemClock#elapsedRealtime()}; at the duration the player
 * goes to ENDED, or back to 0 when a repeat mode is set. Listeners are called on the looper that
 * built the player.
 */
public class SimpleExoPlayer {

    private final Handler handler;
    private final ExecutorService playbackThread;
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private final List<Renderer> renderers;
    private final TrackSelector trackSelector;
    private final Runnable endOfMedia = this::onReachedEnd;

    @Nullable private MediaSource mediaSource;
    private int prepareGeneration;
    private int playbackState = Player.STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = Player.REPEAT_MODE_OFF;
    private float volume = 1f;
    @Nullable private TextureView textureView;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long anchorRealtimeMs;
    private boolean released;

    /**
     * Implements no Player interface, unlike the library's SimpleExoPlayer.
     */
    SimpleExoPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector, Looper looper) {
        this.handler = new Handler(looper);
        this.trackSelector = trackSelector;
        this.playbackThread = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "ExoPlayer:Playback");
            thread.setDaemon(true);
            return thread;
        });
        this.renderers = renderersFactory instanceof DefaultRenderersFactory
                ? ((DefaultRenderersFactory) renderersFactory).createVideoRenderers(handler, new VideoRendererEventListener() {
        }) : java.util.Collections.emptyList();
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    /**
     * Only stores the view, unlike the library, which attaches a surface to it; nothing is ever
     * drawn.
     */
    public void setVideoTextureView(@Nullable TextureView textureView) {
        this.textureView = textureView;
    }

    public void clearVideoSurface() {
        this.textureView = null;
    }

    public void setVolume(float audioVolume) {
        this.volume = Math.max(0f, Math.min(1f, audioVolume));
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Counts video renderers only, or zero for any factory other than DefaultRenderersFactory; the
     * library's count also includes audio, text and metadata renderers.
     */
    public int getRendererCount() {
        return renderers.size();
    }

    /**
     * Keeps the earlier position, clamped to the new duration once prepared; the library's
     * prepare(source) resets the position to the start.
     */
    public void prepare(MediaSource source) {
        releaseSource();
        mediaSource = source;
        final int generation = ++prepareGeneration;
        durationMs = C.TIME_UNSET;
        setState(Player.STATE_BUFFERING);
        for (Player.EventListener l : listeners) l.onLoadingChanged(true);
        playbackThread.execute(() -> {
            final Timeline[] timeline = new Timeline[1];
            try {
                source.prepareSource((s, t) -> timeline[0] = t, null);
                source.maybeThrowSourceInfoRefreshError();
                handler.post(() -> onPrepared(generation, source, timeline[0]));
            } catch (IOException e) {
                handler.post(() -> onFailed(generation, ExoPlaybackException.createForSource(e)));
            } catch (RuntimeException e) {
                handler.post(() -> onFailed(generation, ExoPlaybackException.createForUnexpected(e)));
            }
        });
    }

    private void onPrepared(int generation, MediaSource source, @Nullable Timeline timeline) {
        if (generation != prepareGeneration || released) return;
        Timeline.Window window = timeline == null || timeline.isEmpty()
                ? new Timeline.Window() : timeline.getWindow(0, new Timeline.Window());
        durationMs = window.getDurationMs();
        if (durationMs != C.TIME_UNSET) positionMs = Math.min(positionMs, durationMs);
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        TrackGroupArray tracks = source instanceof BaseMediaSource
                ? ((BaseMediaSource) source).getTrackGroups() : TrackGroupArray.EMPTY;
        for (Player.EventListener l : listeners) {
            if (timeline != null) l.onTimelineChanged(timeline, null, Player.TIMELINE_CHANGE_REASON_PREPARED);
            // Tracks come with an empty selection, and trackSelector is never asked; in the
            // library the selector picks the tracks.
            l.onTracksChanged(tracks, new TrackSelectionArray());
            l.onLoadingChanged(false);
        }
        setState(Player.STATE_READY);
        for (int i = 0; i < tracks.length; i++) {
            TrackGroup group = tracks.get(i);
            for (int j = 0; j < group.length; j++) {
                Format format = group.getFormat(j);
                if (format.width > 0 && format.height > 0) {
                    for (VideoListener l : videoListeners) {
                        // The size and first frame are reported from the first sized format of
                        // each group as soon as the source is prepared, with rotation 0 and
                        // whether or not a view is set; the library reports them only once a frame
                        // is rendered to a surface.
                        l.onVideoSizeChanged(format.width, format.height, 0, format.pixelWidthHeightRatio);
                        l.onRenderedFirstFrame();
                    }
                    break;
                }
            }
        }
        scheduleEnd();
    }

    private void onFailed(int generation, ExoPlaybackException error) {
        if (generation != prepareGeneration || released) return;
        releaseSource();
        setState(Player.STATE_IDLE);
        for (Player.EventListener l : listeners) l.onPlayerError(error);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        positionMs = getCurrentPosition();
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, playbackState);
        scheduleEnd();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode == repeatMode) return;
        this.repeatMode = repeatMode;
        for (Player.EventListener l : listeners) l.onRepeatModeChanged(repeatMode);
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * The seek completes at once, with no BUFFERING state, and onSeekProcessed arrives inside this
     * call; the library sends it after the playback thread handles the seek.
     */
    public void seekTo(long positionMs) {
        long target = Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET) target = Math.min(target, durationMs);
        this.positionMs = target;
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        if (playbackState == Player.STATE_ENDED) setState(Player.STATE_READY);
        for (Player.EventListener l : listeners) {
            l.onPositionDiscontinuity(Player.DISCONTINUITY_REASON_SEEK);
            l.onSeekProcessed();
        }
        scheduleEnd();
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (!isAdvancing()) return positionMs;
        long position = positionMs + (SystemClock.elapsedRealtime() - anchorRealtimeMs);
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public int getBufferedPercentage() {
        if (durationMs == C.TIME_UNSET || durationMs == 0) return 0;
        // The stand-in reads the media when it prepares, so all of it counts as buffered.
        long buffered = playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED
                ? durationMs : getCurrentPosition();
        return (int) Math.max(0, Math.min(100, buffered * 100 / durationMs));
    }

    public void stop() {
        stop(false);
    }

    public void stop(boolean reset) {
        positionMs = getCurrentPosition();
        prepareGeneration++;
        handler.removeCallbacks(endOfMedia);
        releaseSource();
        if (reset) {
            positionMs = 0;
            durationMs = C.TIME_UNSET;
        }
        setState(Player.STATE_IDLE);
    }

    public void release() {
        stop(false);
        released = true;
        listeners.clear();
        videoListeners.clear();
        playbackThread.shutdownNow();
    }

    private boolean isAdvancing() {
        return playbackState == Player.STATE_READY && playWhenReady;
    }

    private void setState(int state) {
        if (playbackState == state) return;
        playbackState = state;
        for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (isAdvancing() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void onReachedEnd() {
        if (!isAdvancing()) return;
        if (getCurrentPosition() < durationMs) {
            scheduleEnd();
        } else if (repeatMode != Player.REPEAT_MODE_OFF) {
            positionMs = 0;
            anchorRealtimeMs = SystemClock.elapsedRealtime();
            for (Player.EventListener l : listeners) {
                l.onPositionDiscontinuity(Player.DISCONTINUITY_REASON_PERIOD_TRANSITION);
            }
            scheduleEnd();
        } else {
            positionMs = durationMs;
            setState(Player.STATE_ENDED);
        }
    }

    private void releaseSource() {
        MediaSource source = mediaSource;
        mediaSource = null;
        if (source != null) {
            playbackThread.execute(() -> source.releaseSource((s, t) -> {
            }));
        }
    }
}
