/*
 * Owns one lazily created SimpleExoPlayer and wires it to media loading, audio focus, the
 * becoming-noisy broadcast, keep-screen-on and once-a-second position reports. play stores the url
 * and listener, builds a MediaSourceLoader that prepares the player when the source arrives, and
 * queues a start position that is applied on the next video size report. Methods that need an
 * instance go through createPlayer, which builds and stores one on first use. Audio focus and the
 * noisy receiver are taken when playback starts unmuted, and they are given up through a 100 ms
 * delayed release that a new focus request cancels. The controller is built on demand and dropped
 * on reset and release.
 */
package com.weltatix.jike.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Handler
import android.view.TextureView
import android.view.View
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer
import com.google.android.exoplayer2.video.VideoListener
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.Focusable
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.GlobalBroadcastUtil
import com.weltatix.jike.player.model.VideoUrl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class VideoPlayer(private val host: Context) {

    companion object

    /**
     * Handler() binds to the constructing thread's looper, so position ticks run on that thread.
     */
    private val handler = Handler()
    private var player: SimpleExoPlayer? = null
    private var controller: VideoPlayerControl? = null
    private var muted = false
    private var currentUrl: VideoUrl? = null
    private var resumeOnFocusGain = false
    private var audioFocusListener: Focusable.FocusListener? = null
    private var noisyReceiver: BroadcastReceiver? = null
    /**
     * Start position in ms to apply on the next video size report; C.TIME_UNSET means none.
     */
    private var pendingSeekMs = C.TIME_UNSET
    private var loader: MediaSourceLoader? = null
    private var videoListener: VideoEventListener? = null
    private var focusReleaseTimer: Disposable? = null
    /**
     * Null until setPlayWhenReady first runs; play applies videoUrl.repeat only while it is null,
     * so the first value stays for later urls.
     */
    private var lastPlayWhenReady: Boolean? = null
    private var screenOnView: View? = null
    /**
     * Re-posts itself every second through reportPosition while the url has a positionKey.
     */
    private val positionTicker = object : Runnable {
        override fun run() {
            reportPosition(player, currentUrl, this)
        }
    }

    fun reset() {
        player?.let {
            Logger.tag("VideoPlayer").log("reset $currentUrl")
            // Stops playback but keeps the player, its listeners and videoListener for the next
            // play; only the controller is dropped.
            it.stop()
        }
        controller = null
    }

    fun play(videoUrl: VideoUrl, videoListener: VideoEventListener) {
        this.currentUrl = videoUrl
        this.videoListener = videoListener
        if (lastPlayWhenReady == null) {
            setPlayWhenReady(videoUrl.repeat)
        }
        // The first callback hands the loaded source to the player, creating one if needed; the
        // second routes load failures to whichever listener is current.
        loader = MediaSourceLoader(videoUrl, {
            createPlayer().prepare(it)
        }, { exception ->
            this.videoListener?.onError(exception)
        }).apply {
            prepare()
        }
        pendingSeekMs = C.TIME_UNSET
        // Only positions above one second are queued; for example, 800 ms starts at 0, while 5000
        // ms seeks once the size is reported.
        videoUrl.position.takeIf { it > 1000 }?.let { pendingSeekMs = it }

        Logger.tag("VideoPlayer").log("play $videoUrl")
    }

    fun setVideoView(view: TextureView?) {
        createPlayer().setVideoTextureView(view)
    }

    /**
     * The screen stays on while the player plays into this view.
     */
    fun setKeepScreenOnView(view: View?) {
        // Clears the flag on the old view first, so a replaced view does not keep the screen on.
        screenOnView?.keepScreenOn = false
        screenOnView = view
        updateKeepScreenOn()
    }

    private fun updateKeepScreenOn() {
        val player = player
        // True only while a player exists, is set to play, and is ready or buffering; idle and
        // ended let the screen turn off.
        screenOnView?.keepScreenOn = player != null && player.playWhenReady
                && (player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_BUFFERING)
    }

    fun setMuted(muted: Boolean) {
        if (this.muted != muted) {
            this.muted = muted
            // requestAudioFocus returns early when muted, so muting only schedules the focus
            // release, while unmuting takes focus if the player is set to play.
            this.player?.setVolume(if (muted) 0f else 1f)
            requestAudioFocus()
            if (this.muted) {
                scheduleFocusRelease()
            }
        }
    }

    fun playWhenReady(playWhenReady: Boolean) {
        player?.playWhenReady = playWhenReady
    }

    fun getController(): VideoPlayerControl? {
        // Returns null while no player exists.
        return controller ?: createController(player)
    }

    fun release() {
        this.videoListener = null
        controller?.release()
        controller = null

        // Stops the ticks and schedules the focus release before freeing the player; a later play
        // or setVideoView builds a new one.
        handler.removeCallbacks(positionTicker)
        scheduleFocusRelease()
        this.player?.let {
            Logger.tag("VideoPlayer").log("release $currentUrl")
            it.clearVideoSurface()
            it.release()
            this.player = null
        }
    }

    private fun createController(exoPlayer: SimpleExoPlayer?): VideoPlayerControl? {
        controller = exoPlayer?.let {
            // The controller's setMuted is routed to setPlayWhenReady. Every pause except flag 4
            // (focus loss) schedules the focus release. A focus-loss pause therefore keeps the
            // focus listener registered, so a later grant can call startWithFlag(4).
            SimplePlayerController(it, { muted ->
                setPlayWhenReady(muted)
            }, { flag ->
                if (flag != 4) {
                    scheduleFocusRelease()
                }
            })
        }
        return controller
    }

    private fun createRenderersFactory(context: Context): DefaultRenderersFactory {
        return object : DefaultRenderersFactory(context) {
            override fun buildVideoRenderers(context: Context,
                                             extensionRendererMode: Int,
                                             mediaCodecSelector: MediaCodecSelector,
                                             drmSessionManager: DrmSessionManager<FrameworkMediaCrypto>?,
                                             playClearSamplesWithoutKeys: Boolean,
                                             enableDecoderFallback: Boolean,
                                             eventHandler: Handler,
                                             eventListener: VideoRendererEventListener,
                                             allowedVideoJoiningTimeMs: Long,
                                             out: java.util.ArrayList<Renderer>) {
                // Replaces the default video renderer; the last argument is the dropped-frame
                // count that triggers a report.
                out.add(object : MediaCodecVideoRenderer(
                        context, mediaCodecSelector, allowedVideoJoiningTimeMs,
                        drmSessionManager, playClearSamplesWithoutKeys, enableDecoderFallback,
                        eventHandler, eventListener, 50) {

                    override fun codecNeedsSetOutputSurfaceWorkaround(mimeType: String): Boolean {
                        // When the override returns true, the base check is skipped and the flag
                        // is not updated. Otherwise the base result is OR-ed into hevcSupported,
                        // so once true it stays true.
                        return HevcSupport.supportOverride() || super.codecNeedsSetOutputSurfaceWorkaround(mimeType).also {
                            HevcSupport.hevcSupported = HevcSupport.hevcSupported || it
                        }
                    }
                })
            }
        }
    }

    private fun createPlayer(): SimpleExoPlayer {
        // Reuses the stored player, or builds one with the custom renderers and adaptive track
        // selection, attaches its listeners and stores it.
        return player ?: ExoPlayerFactory.newSimpleInstance(host, createRenderersFactory(host), DefaultTrackSelector(AdaptiveTrackSelection.Factory())).also {

            it.addListener(object : PlayerEventAdapter() {
                private var previousPlayWhenReady: Boolean? = null
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    // Re-requests focus on each playWhenReady change; requestAudioFocus returns
                    // early when muted or paused.
                    if (previousPlayWhenReady != playWhenReady) {
                        previousPlayWhenReady = playWhenReady
                        requestAudioFocus()
                    }
                }
            })

            it.addListener(object : PlayerEventAdapter() {
                // Starts at 0, which no Player.STATE_* constant uses, so the first reported state
                // is always forwarded.
                private var previousState = 0

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (previousState != playbackState) {
                        previousState = playbackState
                        videoListener?.onFrameRendered(playbackState)
                    }
                    updateKeepScreenOn()
                    // Removed on every state change and posted again only when ready and playing,
                    // so at most one tick stays pending.
                    handler.removeCallbacks(positionTicker)
                    if (playbackState == Player.STATE_READY && playWhenReady) {
                        handler.post(positionTicker)
                    }
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    // An error is reported only when the loader does not prepare again; with no
                    // loader, the null result also reports.
                    if (loader?.prepareIfNeeded() != true) {
                        val e = when (error.type) {
                            ExoPlaybackException.TYPE_SOURCE -> error.sourceException
                            ExoPlaybackException.TYPE_RENDERER -> error.rendererException
                            else -> error.unexpectedException
                        }
                        videoListener?.onError(e)
                    }
                }
            })

            it.addVideoListener(object : VideoListener {
                override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
                    videoListener?.onVideoSizeChanged(width, height, pixelWidthHeightRatio)
                    // Applies the queued start position and clears it, so later size changes do
                    // not seek again.
                    seekPlayerToPending()
                }

                override fun onRenderedFirstFrame() {
                }
            })
            // Applies a mute that was set before the player existed.
            if (muted) {
                it.setVolume(0f)
            }
            player = it
        }
    }

    // Passes 1 or 0 to the player as the repeat mode toggled by the controller
    private fun setPlayWhenReady(it: Boolean) {
        createPlayer().repeatMode = if (it) 1 else 0
        // Recording the value stops later play calls from replacing it with the next url's repeat
        // setting.
        lastPlayWhenReady = it
    }

    private fun seekPlayerToPending() {
        if (pendingSeekMs != C.TIME_UNSET) {
            createPlayer().seekTo(pendingSeekMs)
            pendingSeekMs = C.TIME_UNSET
        }
    }

    private fun reportPosition(player: SimpleExoPlayer?, videoUrl: VideoUrl?, runnable: Runnable) {
        player ?: return
        videoUrl ?: return
        videoUrl.positionKey?.let { key ->
            val position = player.currentPosition.takeIf { it <= player.duration - 1000 } ?: 0L
            videoListener?.onDataLoaded(key, position)
            // Rescheduled only inside the positionKey branch, so a url without a key gets a single
            // call and no ticking.
            handler.postDelayed(runnable, 1000L)
            Logger.log("video is playing pos $position url ${videoUrl.url}")
        }
    }

    fun requestAudioFocus() {
        val player = player ?: return
        if (muted || !player.playWhenReady) {
            return
        }

        // A pending delayed release is cancelled, so the current focus listener stays registered.
        cancelFocusRelease()

        // Asks for focus when no listener exists yet, or when a listener exists and an earlier
        // denial set resumeOnFocusGain; this request consumes that flag.
        val requestAudioFocus = audioFocusListener?.let {
            if (resumeOnFocusGain) {
                resumeOnFocusGain = false
                true
            } else {
                false
            }
        } ?: true

        audioFocusListener = audioFocusListener ?: object : Focusable.FocusListener {
            override fun onFocusChanged(granted: Boolean) {
                // A denial makes the next request ask again; a grant, or any change while muted,
                // clears pause flag 4 and may resume.
                resumeOnFocusGain = !granted
                Logger.tag("VideoPlayer").log("audio focus change: $granted")
                if (granted || muted) {
                    getController()?.startWithFlag(4)
                } else {
                    getController()?.pauseWithFlag(4)
                }
            }
        }
        if (requestAudioFocus) {
            Logger.tag("VideoPlayer").log("request audio focus ")
            ServiceHub.audioService.addFocusListener(audioFocusListener!!)
        }

        // Registered once and removed by scheduleFocusRelease; becoming noisy pauses with flag 1,
        // which prepare or startWithFlag(1) clears.
        if (noisyReceiver == null) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent?.action) {
                        getController()?.pauseWithFlag(1)
                    }
                }
            }
            GlobalBroadcastUtil.registerReceiver(host, receiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            noisyReceiver = receiver
        }
    }

    private fun cancelFocusRelease() {
        focusReleaseTimer?.let {
            it.dispose()
            focusReleaseTimer = null
        }
    }

    private fun scheduleFocusRelease() {
        cancelFocusRelease()
        // Focus is dropped after 100 ms on the main thread, so a requestAudioFocus in that window
        // cancels the release and keeps the same listener.
        focusReleaseTimer = Observable.just(Any())
                .delay(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnNext(Consumer<Any> {
                    audioFocusListener?.let {
                        Logger.tag("VideoPlayer").log("abandon audio focus")
                        ServiceHub.audioService.removeFocusListener(it)
                        audioFocusListener = null
                    }
                })
                .subscribe()

        // The noisy receiver, unlike focus, is removed immediately.
        noisyReceiver?.let {
            GlobalBroadcastUtil.unregisterReceiver(host, it)
            noisyReceiver = null
        }
    }

}
