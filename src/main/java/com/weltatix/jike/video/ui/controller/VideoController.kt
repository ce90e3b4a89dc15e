/*
 * A frame-layout overlay sits over a video player and drives its controls: the top bar, the
 * progress widget, a forward-time overlay, the replay and loading center, and an error panel. Once
 * setMediaPlayer attaches a player, its listeners and calls to setPlayState feed the play toggle,
 * the replay controller and the progress widget. Visibility changes go through setControlsVisible
 * into applyControlsVisible, which updates the top bar and seek bar and tells
 * VisibilityController, which decides between the controls, the error panel and the forward lock.
 * In play state 3 a posted task hides the controls after 4000 ms, and detaching cancels it.
 */
package com.weltatix.jike.video.ui.controller

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.player.VideoPlayerControl
import io.belvinor.jellow.R
import com.weltatix.jike.video.VideoHandlerRegistry
import com.weltatix.jike.video.ui.list.contract.VideoHostView
import com.weltatix.jike.video.ui.widget.PlayToggleController
import com.weltatix.jike.video.ui.widget.ReplayController
import com.weltatix.jike.video.ui.widget.VideoProgressController
import com.weltatix.jike.video.ui.widget.VideoStatusCallback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.android.sdk.attr.color
import io.reactivex.Observable

/**
 * Passes itself to the progress widget through setHost in setupViews, so that widget can reach the
 * three VideoControllerHost methods below.
 */
class VideoController @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NightFrameLayout(context, attrs, defStyleAttr), VideoControllerHost {

    private lateinit var layControllerTop: View
    private lateinit var ivClose: View
    private lateinit var ivToggleFitMode: ImageView
    private lateinit var layProgressController: VideoProgressController

    private lateinit var layForward: View
    private lateinit var tvForwardTime: TextView
    private lateinit var tvForwardDelta: TextView

    private lateinit var layCenterController: View
    private lateinit var loadingProgressBar: ProgressBar
    private lateinit var layReplay: View
    private lateinit var layLoadSlow: View
    private lateinit var tvError: TextView
    private lateinit var tvErrorButton: TextView

    private var hasMediaPlayer: Boolean = false

    private var playButtonController: PlayToggleController? = null
    private var mediaPlayer: VideoPlayerControl? = null

    private var visibilityController: VisibilityController? = null

    private var centerController: ReplayController? = null
    private var onReplayListener: (() -> Unit)? = null

    /**
     * Only the value 3 is singled out: it allows auto-hide, and any other state set through
     * setPlayState forces the controls visible.
     */
    private var playState: Int = 0


    /**
     * Starts true so the setControlsVisible(false) at the end of setupViews gets past the equality
     * guard in applyControlsVisible and really hides everything; if it started false, that first
     * hide would be skipped.
     */
    private var controlsVisible = true

    init {
        setupViews()
    }

    private fun setupViews() {
        ViewUtils.inflateAttached(context, R.layout.layout_video_controller, this)

        // In the layout editor only the inflated layout is shown, and view binding and controller
        // wiring are skipped, so the controller fields stay null.
        if (isInEditMode) {
            return
        }
        bindViews()

        layProgressController.setHost(this)

        ViewDecorator.newCornerFill(R.color.jike_yellow).bind(tvErrorButton)

        val ivPlayToggle = layProgressController.findViewById<ImageView>(R.id.iv_toggle)
        // The toggle reads the player lazily through getPlayer, so it can exist before
        // setMediaPlayer runs. Starting playback schedules auto-hide, which only takes effect in
        // play state 3, and pausing pins the controls visible.
        playButtonController = object : PlayToggleController(ivPlayToggle) {
            override fun getPlayer(): VideoPlayerControl? {
                return mediaPlayer
            }

            override fun onPlaybackChanged(playing: Boolean) {
                if (playing) {
                    scheduleAutoHide()
                } else {
                    setControlsVisible(true)
                }
            }
        }


        visibilityController = VisibilityController(layCenterController, layLoadSlow)

        // On replay the player is prepared again before the listener is notified. Its visibility
        // hook only dims the whole overlay with a translucent black background or clears it.
        centerController = object : ReplayController(layReplay, loadingProgressBar) {
            override fun onReplay() {
                mediaPlayer?.prepare()
                onReplayListener?.invoke()
            }

            override fun setControlsVisible(visible: Boolean) {
                this@VideoController.setBackgroundResource(if (visible) R.color.black_ar20 else R.color.transparent)
            }
        }

        setControlsVisible(false)
    }

    /**
     * Changing layout params does not trigger a layout pass by itself, hence the requestLayout on
     * the top bar. The same margin also pads the seek bar.
     */
    fun setControlsMargin(margin: Int) {
        (ivClose.layoutParams as ViewGroup.MarginLayoutParams).marginStart = margin
        (ivToggleFitMode.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = margin
        layControllerTop.requestLayout()

        layProgressController.setSeekPadding(margin)
    }


    private fun bindViews() {
        layControllerTop = findViewById(R.id.lay_controller_top)
        ivClose = findViewById(R.id.iv_close)
        ivToggleFitMode = findViewById(R.id.iv_toggle_fit_mode)
        layProgressController = findViewById(R.id.lay_progress_controller)

        layForward = findViewById(R.id.lay_forward)
        tvForwardTime = findViewById(R.id.tv_forward_time)
        tvForwardDelta = findViewById(R.id.tv_forward_delta)

        layCenterController = findViewById(R.id.lay_center_controller)
        loadingProgressBar = findViewById(R.id.progress_bar_loading)

        layReplay = findViewById(R.id.lay_replay)

        layLoadSlow = findViewById(R.id.lay_load_slow)
        tvError = findViewById(R.id.tv_error)
        tvErrorButton = findViewById(R.id.tv_error_button)
    }

    fun errorButtonClicks(): Observable<Any> {
        return RxView.clicks(tvErrorButton)
    }

    fun closeClicks(): Observable<Any> {
        return RxView.clicks(ivClose)
    }

    fun fitModeClicks(): Observable<Any> {
        return RxView.clicks(ivToggleFitMode)
    }

    fun setFitModeIcon(isFillMode: Boolean) {
        ivToggleFitMode.setImageResource(if (isFillMode) R.drawable.ic_mediaplayer_videoplayer_shrink else R.drawable.ic_mediaplayer_videoplayer_expand)
    }

    fun bindFitModeAction(isFillMode: Boolean) {
        ivToggleFitMode.setVisibleOrGone(FitModeAction(isFillMode))
    }

    /**
     * A function object that always returns the flag it was built with, passed where a () ->
     * Boolean is expected.
     */
    private class FitModeAction(private val flag: Boolean) : () -> Boolean {
        override fun invoke(): Boolean {
            return flag
        }
    }

    fun seekEvents(): Observable<Any> {
        return layProgressController.orientationClicks()
    }

    fun setProgressEnabled(enabled: Boolean) {
        layProgressController.setOrientationIcon(enabled)
    }

    /**
     * The listeners added here are removed again in onDetachedFromWindow.
     */
    fun setMediaPlayer(player: VideoPlayerControl) {
        layProgressController.setupVideoController(player)

        hasMediaPlayer = true
        this.mediaPlayer = player
        player.addPlayStateListener(playingListener)
        player.addSeekListener(bufferingListener)

        // The toggle receives the negation of isPlaying, the same convention that playingListener
        // and bufferingListener use.
        playButtonController?.updatePlayState(!player.isPlaying)
    }

    fun startProgress() {
        layProgressController.finishSeek()
    }

    fun stopProgress() {
        layProgressController.beginSeek()
    }

    /**
     * Disabling also sets the view to GONE, but enabling it again does not restore visibility.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        if (!enabled) {
            visibility = View.GONE
        }
    }

    /**
     * Showing the controls starts the 4000 ms auto-hide timer. Hiding them by toggle also calls
     * exitFullscreen, just as the timed hide does.
     */
    fun toggleControls() {
        val v = !controlsVisible
        setControlsVisible(v)
        if (v) {
            scheduleAutoHide()
        } else {
            exitFullscreen()
        }
    }

    private fun exitFullscreen() {
        // Does nothing unless the context's activity implements VideoHostView.
        val activity = ContextUtils.getActivity(context)
        if (activity is VideoHostView) {
            activity.showVideo()
        }
    }

    fun resetAutoHide() {
        // If the controls are already visible, this returns without restarting their timer; it
        // only re-shows hidden controls and schedules the hide.
        if (controlsVisible) {
            return
        }
        setControlsVisible(true)
        scheduleAutoHide()
    }

    fun setControlsVisible(visible: Boolean) {
        if (visible) {
            // Cancels any queued hide so it cannot take away controls that were just shown. A hide
            // leaves any pending task in place.
            removeCallbacks(hideControlsTask)
        }
        applyControlsVisible(visible)
    }

    fun scheduleAutoHide() {
        // controls only auto-hide in play state 3
        if (playState != 3) {
            return
        }
        // Removing before posting restarts the countdown instead of stacking tasks: calls at 0 s
        // and at 3 s give one hide at 7 s.
        removeCallbacks(hideControlsTask)
        postDelayed(hideControlsTask, 4000)
    }

    private val hideControlsTask = object : Runnable {
        override fun run() {
            setControlsVisible(false)
            exitFullscreen()
        }
    }


    private fun applyControlsVisible(visible: Boolean) {
        // Because of this guard, the registry callbacks and seek bar updates fire only on a real
        // change.
        if (visible == controlsVisible) {
            return
        }
        controlsVisible = visible

        if (visible) {
            VideoHandlerRegistry.viewHandler.onViewAttached(layControllerTop)
        } else {
            VideoHandlerRegistry.viewHandler.onViewDetached(layControllerTop)
        }

        layProgressController.showSeekBar(visible)
        // The center view can still stay hidden here if VisibilityController is locked or showing
        // the error panel.
        visibilityController?.setControlsVisible(visible)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the pending hide and unregisters from the player, so the player does not keep
        // calling into a detached view.
        removeCallbacks(hideControlsTask)
        mediaPlayer?.apply {
            removePlayStateListener(playingListener)
            removeSeekListener(bufferingListener)
        }
    }

    fun setSeekProgress(seekProgress: Float) {
        layProgressController.setSeekProgress(seekProgress)
    }

    /**
     * Shows the forward overlay, dims the background and forces the controls visible.
     * setForwardVisible locks the center and error views away meanwhile. hideForward does not
     * schedule auto-hide again.
     */
    override fun showForward() {
        setForwardVisible(true)
        setBackgroundColor(context.color(R.color.black_ar12))
        setControlsVisible(true)
    }

    override fun updateForwardText(playTimeStr: String, deltaTimeStr: String) {
        tvForwardTime.text = playTimeStr
        tvForwardDelta.text = deltaTimeStr
    }

    override fun hideForward() {
        setForwardVisible(false)
        setBackgroundColor(Color.TRANSPARENT)
    }

    private fun setForwardVisible(visible: Boolean) {
        layForward.visibility = if (visible) View.VISIBLE else View.GONE
        visibilityController?.setLocked(visible)
    }

    fun setOnReplayListener(onReplayListener: () -> Unit) {
        this.onReplayListener = onReplayListener
    }

    fun setReplayCallback(callback: VideoStatusCallback) {
        // Valid only outside edit mode, because setupViews creates centerController there and the
        // !! throws if it is null.
        this.centerController!!.callback = callback
    }

    fun setPlayState(state: Int) {
        // Stored first because scheduleAutoHide reads playState. For example, setPlayState(3)
        // schedules a hide in 4 s, while any other value shows the controls and cancels a pending
        // hide.
        this.playState = state
        this.centerController!!.onPlayState(state)

        this.playButtonController!!.onPlayerState(state)

        layProgressController.updateProgress(state)

        if (state == 3) {
            scheduleAutoHide()
        } else {
            setControlsVisible(true)
        }
    }

    fun setProgressInteractive(isDraggingDone: Boolean) {
        layProgressController.setPlaying(isDraggingDone)
    }

    fun showError(errorText: String?, hostWebLinkSupported: Boolean) {
        // Null or empty text hides the error panel and leaves the previous texts as they were. The
        // button label is one of two fixed strings, chosen by hostWebLinkSupported.
        val hasError = !TextUtils.isEmpty(errorText)
        visibilityController?.setErrorShown(hasError)

        if (hasError) {
            tvError.text = errorText
            tvErrorButton.text = if (hostWebLinkSupported) "前往外链观看" else "点击重试"
        }
    }

    /**
     * Both listeners pass the negated flag, so a buffering report of true updates the toggle the
     * same way a playing report of true does.
     */
    private val playingListener: (Boolean) -> Unit = { playing: Boolean ->
        playButtonController?.updatePlayState(!playing)
    }
    private val bufferingListener: (Boolean) -> Unit = { buffering: Boolean ->
        playButtonController?.updatePlayState(!buffering)
    }

    /**
     * Keeps three flags and recomputes both views on every change, so the order of the setter
     * calls never matters. All flags start false, so nothing is shown until a setter turns
     * something on.
     */
    private class VisibilityController(private val controlView: View, private val errorView: View) {
        private var controlsVisible: Boolean = false
        private var locked: Boolean = false
        private var errorShown: Boolean = false

        fun setControlsVisible(visible: Boolean) {
            controlsVisible = visible
            refresh()
        }

        fun setLocked(flag: Boolean) {
            locked = flag
            refresh()
        }

        fun setErrorShown(shown: Boolean) {
            errorShown = shown
            refresh()
        }

        // The error view wins over the controls; both stay hidden while locked.
        private fun refresh() {
            if (errorShown && !locked) {
                VideoHandlerRegistry.viewHandler.onViewAttached(errorView)
            } else {
                VideoHandlerRegistry.viewHandler.onViewDetached(errorView)
            }
            if (controlsVisible && !locked && !errorShown) {
                VideoHandlerRegistry.viewHandler.onViewAttached(controlView)
            } else {
                VideoHandlerRegistry.viewHandler.onViewDetached(controlView)
            }
        }
    }
}
