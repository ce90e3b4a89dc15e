/*
 * Builds a portrait video header inside the given container and connects its widgets to a
 * VideoPlayerControl. The constructor inflates and wires every view, then attaches to
 * VideoStatusManager. The control arrives later through setupVideoController, and until then the
 * presenter callbacks see null and do nothing. The header tracks three pieces of state:
 * controllerShown, playState and attached. Taps, seeking, playback changes and state updates all
 * decide controller visibility through setControlsVisible. When playback reports state 3, a single
 * posted Runnable hides the controls after 4500 ms.
 */
package com.weltatix.jike.video.ui.player

import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.contract.Trackable
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.core.util.Orientation
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.player.VideoPlayerControl
import io.belvinor.jellow.R
import com.weltatix.jike.video.VideoHandlerRegistry
import com.weltatix.jike.video.VideoUtils
import com.weltatix.jike.video.gesture.OrientedGestureDetector
import com.weltatix.jike.video.gesture.ThrottledTrigger
import com.weltatix.jike.video.player.VideoStatusManager
import com.weltatix.jike.video.ui.VideoView
import com.weltatix.jike.video.ui.widget.PlaybackSeekController
import com.weltatix.jike.video.ui.widget.PlayToggleController
import com.weltatix.jike.video.ui.widget.ProgressTracker
import com.weltatix.jike.video.ui.widget.ReplayController
import com.weltatix.jike.video.ui.widget.VideoPlayLayout
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.animateProgress

/**
 * Construction has side effects: it inflates into the container and registers with the status
 * manager straight away, so the container must be ready to receive children.
 */
class VideoPlayerView(
        private val container: ViewGroup,
        private val mediable: VideoContent) : VideoView {

    private lateinit var layRoot: View
    private lateinit var layVideoPlay: VideoPlayLayout
    private lateinit var layController: View
    private lateinit var ivBack: View
    private lateinit var laySeek: View
    private lateinit var horizontalProgressBar: ProgressBar
    private lateinit var layCenterController: View
    private lateinit var layReplay: View
    private lateinit var loadingProgressBar: ProgressBar
    private lateinit var tvError: TextView

    private lateinit var seekBarPresenter: PlaybackSeekController
    private lateinit var togglePresenter: PlayToggleController
    private lateinit var replayPresenter: ReplayController
    private lateinit var progressCalculator: ProgressTracker
    private lateinit var videoGestureHelper: OrientedGestureDetector
    private lateinit var doubleClickDetector: ThrottledTrigger

    /**
     * Stays null until setupVideoController runs, and detach does not reset it, so every use below
     * null-checks it.
     */
    private var videoController: VideoPlayerControl? = null
    /**
     * Mirrors the visibility that applyControlsVisible last applied, so repeated requests for the
     * same state return early without re-running animations; it starts false to match
     * layController starting GONE.
     */
    private var controllerShown = false

    /**
     * One shared Runnable instance, because removeCallbacks cancels a pending hide only when given
     * the same instance.
     */
    private val hideControlsTask = Runnable {
        applyControlsVisible(false)
    }
    /**
     * Passes the inverted flag to the toggle. These listeners are fields so that detach can remove
     * exactly the instances setupVideoController added.
     */
    private val playingListener: (Boolean) -> Unit = { playing ->
        togglePresenter.updatePlayState(!playing)
    }
    private val bufferingListener: (Boolean) -> Unit = { buffering ->
        togglePresenter.updatePlayState(!buffering)
    }

    /**
     * Last state from updatePlaybackState, starting at 0; scheduleAutoHide acts only when it
     * equals 3.
     */
    private var playState = 0
    private var attached = false

    override fun getContainer(): VideoPlayLayout = layVideoPlay

    fun isAttached(): Boolean {
        return attached
    }

    /**
     * initViews must run first, because attach calls setControlsVisible, which reads layController
     * and horizontalProgressBar.
     */
    init {
        initViews()
        attach()
    }

    private fun initViews() {
        val context = container.context
        ViewUtils.inflateAttached(context, R.layout.layout_header_video, container)
        layRoot = container.findViewById(R.id.lay_root)
        layVideoPlay = container.findViewById(R.id.lay_video_play)
        layController = container.findViewById(R.id.lay_controller)
        ivBack = container.findViewById(R.id.iv_back)
        laySeek = container.findViewById(R.id.lay_seek)
        horizontalProgressBar = container.findViewById(R.id.progress_bar_horizontal)

        layCenterController = container.findViewById(R.id.lay_center_controller)
        layReplay = container.findViewById(R.id.lay_replay)
        loadingProgressBar = container.findViewById(R.id.progress_bar_loading)
        tvError = container.findViewById(R.id.tv_error)

        layVideoPlay.setFitMode(VideoPlayLayout.FitMode.FIT_MODE_CENTER)
        // Pushes the back button below the status bar; the cast requires the layout to give it
        // margin params.
        ivBack.layoutParams.let {
            val params = it as ViewGroup.MarginLayoutParams
            params.topMargin = DisplayUtil.statusBarHeight
        }

        laySeek.setBackgroundResource(R.drawable.shadow_transparent_black)
        laySeek.setPadding(laySeek.context.dip(5F), 0,
                laySeek.resources.getDimensionPixelSize(R.dimen.jike_list_common_padding), 0)

        container.findViewById<View>(R.id.iv_switch_orientation).visibility = View.GONE
        layController.visibility = View.GONE

        horizontalProgressBar.max = 1000
        horizontalProgressBar.progressDrawable = DrawableUtils.getTintedDrawable(horizontalProgressBar.context,
                R.drawable.progressbar_horizontal_video,
                container.context.color(R.color.white_ar50))

        // The activity is looked up from the view context, and a click does nothing if none is
        // found.
        RxView.clicks(ivBack)
                .subscribe { _ ->
                    val activity = ContextUtils.getActivity(ivBack.context)
                    activity?.onBackPressed()
                }

        // Detaching the container clears a pending tap in the double-click detector.
        RxView.detaches(container)
                .subscribe {
                    resetDoubleClick()
                }

        seekBarPresenter = object : PlaybackSeekController(laySeek) {
            override fun seekToFraction(fraction: Float) {
                videoController?.let {
                    // The target is truncated to Int; for example, a duration of 200000 and a
                    // fraction of 0.25 seek to 50000.
                    it.seekTo((it.duration * fraction).toInt())
                }
            }

            override fun getDuration(): Long {
                return videoController?.duration?.toLong() ?: 0
            }

            // Showing the controls while seeking also cancels any pending auto-hide; the controls
            // are not hidden again when seeking stops.
            override fun onSeekingChanged(seeking: Boolean) {
                if (seeking) {
                    setControlsVisible(true)
                }
            }
        }

        val toggleView = laySeek.findViewById<ImageView>(R.id.iv_toggle)
        togglePresenter = object : PlayToggleController(toggleView) {
            override fun getPlayer(): VideoPlayerControl? {
                return videoController
            }

            // Playing starts the auto-hide countdown, which still requires state 3, and pausing
            // pins the controls visible.
            override fun onPlaybackChanged(playing: Boolean) {
                if (playing) {
                    scheduleAutoHide()
                } else {
                    setControlsVisible(true)
                }
            }
        }

        // Replay re-prepares the existing controller instead of creating a new one, and sends a
        // tracking event only when the content implements Trackable.
        replayPresenter = object : ReplayController(layReplay, loadingProgressBar) {
            override fun onReplay() {
                videoController?.apply {
                    prepare()
                }
                if (mediable is Trackable) {
                    VideoHandlerRegistry.trackHandler.trackWithSid(mediable, "replay_video")
                }
            }

            // This override changes only the controller background, not the controller's
            // visibility, which stays under applyControlsVisible.
            override fun setControlsVisible(visible: Boolean) {
                layController.setBackgroundResource(if (visible) R.color.black_ar20 else R.color.transparent)
            }
        }

        progressCalculator = object : ProgressTracker() {
            override fun getPlayer(): VideoPlayerControl? {
                return videoController
            }

            // The tracker's timer runs on the container's message queue, so callbacks stop being
            // delivered once removeCallback clears them.
            override fun postCallback(runnable: Runnable, delay: Long) {
                container.postDelayed(runnable, delay)
            }

            override fun removeCallback(runnable: Runnable) {
                container.removeCallbacks(runnable)
            }

            override fun onProgress(duration: Long, current: Long, buffered: Long) {
                seekBarPresenter.updateProgress(duration, current, buffered)
                // The bar uses a 0..1000 scale, so a position of 30 out of a duration of 120 gives
                // 30 * 1000 / 120 = 250, animated over 100.
                horizontalProgressBar.animateProgress((current * horizontalProgressBar.max / duration).toInt(), 100)
            }
        }

        videoGestureHelper = object : OrientedGestureDetector(container.context) {
            override fun onGestureStart(type: Int) {
                // Only gesture type 2 drives the seek bar; other types pass through these
                // callbacks with no effect.
                if (type == 2) {
                    seekBarPresenter.onStartSeek()
                }
            }

            override fun onGestureProgress(type: Int, progress: Float) {
                if (type == 2) {
                    seekBarPresenter.stepProgress(progress)
                }
            }

            override fun onGestureEnd(type: Int) {
                if (type == 2) {
                    seekBarPresenter.onStopSeek(true)
                }
            }
        }

        // A single tap flips the controls, and the countdown restarts only when they become
        // visible; a double tap goes to toggleDoubleTap instead.
        doubleClickDetector = object : ThrottledTrigger() {
            override fun onSingleClick() {
                val showController = !controllerShown
                setControlsVisible(showController)
                if (showController) {
                    scheduleAutoHide()
                }
            }

            override fun onDoubleClick() {
                toggleDoubleTap()
            }
        }

        // The gesture detector sees every touch first, and only an ACTION_UP it did not consume
        // counts as a tap, so a seek swipe never toggles the controls.
        RxView.touches(layRoot) { event ->
            videoGestureHelper.handleTouchEvent(event, Orientation.PORTRAIT)
                    .also { handled ->
                        if (!handled && event.actionMasked == MotionEvent.ACTION_UP) {
                            doubleClickDetector.trigger()
                        }
                    }

        }.subscribe()
    }

    private fun resetDoubleClick() {
        doubleClickDetector.cancel()
    }

    private fun toggleDoubleTap() {
        VideoUtils.togglePlayback(videoController)
    }

    /**
     * Shows the controls on attach, but the hide countdown starts only if playState is already 3.
     */
    fun attach() {
        VideoStatusManager.instance.play(mediable, this)
        setControlsVisible(true)
        scheduleAutoHide()
        // The flag is set only after the view is given to the status manager, and detach clears it
        // after releasing it.
        attached = true
    }

    /**
     * Listeners are removed before release so the released control stops calling into this view.
     */
    fun detach() {
        videoController?.apply {
            removePlayStateListener(playingListener)
            removeSeekListener(bufferingListener)
        }
        VideoStatusManager.instance.release(this)
        attached = false
    }

    /**
     * Only showing cancels a pending hide; after an explicit hide, a queued task that runs later
     * returns early because controllerShown is already false.
     */
    fun setControlsVisible(visible: Boolean) {
        if (visible) {
            container.removeCallbacks(hideControlsTask) // Cancel pending auto-hide
        }
        applyControlsVisible(visible)
    }

    /**
     * Schedules auto hide of the controls while playing
     */
    private fun scheduleAutoHide() {
        // Clearing before posting restarts the 4500 ms delay, so repeated calls postpone the hide
        // instead of stacking tasks.
        if (playState != 3) {
            return
        }
        container.removeCallbacks(hideControlsTask) // Clear existing auto-hide task
        container.postDelayed(hideControlsTask, 4500)
    }

    private fun applyControlsVisible(visible: Boolean) {
        if (visible == controllerShown) {
            return
        }
        controllerShown = visible
        val viewHandler = VideoHandlerRegistry.viewHandler
        if (visible) {
            // The full controls and the thin bottom progress bar are swapped, so exactly one of
            // them is shown once the first change has been applied.
            viewHandler.onViewAttachedAt(layController, 500)
            viewHandler.onViewDetachedAt(horizontalProgressBar, 500)
        } else {
            viewHandler.onViewDetachedAt(layController, 500)
            viewHandler.onViewAttachedAt(horizontalProgressBar, 500)
        }
    }

    override fun setupVideoController(controller: VideoPlayerControl) {
        videoController = controller
        controller.addPlayStateListener(playingListener)
        controller.addSeekListener(bufferingListener)
        // Sets the toggle from the player's current isPlaying right away rather than waiting for a
        // listener callback.
        togglePresenter.updatePlayState(!controller.isPlaying)
    }

    override fun updateViewState(viewState: VideoView.ViewState) {
        when (viewState) {
            VideoView.ViewState.VIEW_STATE_ERROR -> showError()
            // Every other state is ignored here.
            VideoView.ViewState.VIEW_STATE_INVALID -> progressCalculator.setVisible(false)
            else -> return
        }
    }

    /**
     * A reused frame is drawn first, and its ratio is applied unconditionally, which also shows
     * the progress tracker.
     */
    override fun onReuse(bitmap: Bitmap?, ratio: Float) {
        layVideoPlay.setCurrentFrame(bitmap)
        applyAspectRatio(ratio)
    }

    override fun setWidthHeightRatio(ratio: Float) {
        // A frame that is already set has its ratio applied in onReuse, so a later ratio
        // change is ignored until no frame is set.
        if (!layVideoPlay.checkCurrentFrame()) {
            applyAspectRatio(ratio)
        }
    }

    /**
     * Shared by onReuse and setWidthHeightRatio; whichever of them applies a ratio also turns the
     * progress tracker on.
     */
    private fun applyAspectRatio(ratio: Float) {
        layVideoPlay.setW2hRatio(ratio)
        progressCalculator.setVisible(true)
    }

    override fun updatePlaybackState(state: Int) {
        // The state must be stored before scheduleAutoHide runs, since that method reads playState
        // to decide whether to post.
        playState = state
        replayPresenter.onPlayState(state)
        if (state == 3) {
            scheduleAutoHide()
        } else {
            setControlsVisible(true)
        }
        togglePresenter.onPlayerState(state)
        progressCalculator.setPlayerState(state)
    }

    private fun showError() {
        // The message is chosen by the audio focus handler's flag rather than by the kind of
        // error.
        tvError.setText(
                if (VideoHandlerRegistry.audioFocusHandler.isAudioFocusEnabled()) {
                    R.string.video_error_description
                } else {
                    R.string.network_error
                })
        tvError.visibility = View.VISIBLE
        // The center controls are hidden so they do not overlap the error text.
        layCenterController.visibility = View.GONE
    }
}
