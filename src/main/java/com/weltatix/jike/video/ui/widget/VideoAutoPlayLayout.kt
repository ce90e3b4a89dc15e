/*
 * A video cell that starts playback when enough of it is on screen. It hosts a VideoPlayLayout
 * surface, a status indicator, a loading spinner, and a bottom progress bar with remaining time.
 * setMediaHost hands the content to a VideoPresenter delegate, and setActive/dispatchEvent forward
 * numeric event codes to that delegate's handleAction. The shared VideoPlayerManager decides which
 * view is pinned and current. Player callbacks such as updateViewState, updatePlaybackState,
 * setupVideoController, onReuse and setWidthHeightRatio then update the overlays. A
 * ProgressTracker polls the controller through this view's postDelayed to drive the progress bar.
 */
package com.weltatix.jike.video.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.core.contract.Trackable
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.player.VideoPlayerControl
import io.belvinor.jellow.R
import com.weltatix.jike.video.VideoHandlerRegistry
import com.weltatix.jike.video.VideoUtils
import com.weltatix.jike.video.ui.AutoPlayTarget
import com.weltatix.jike.video.ui.VideoPlayerManager
import com.weltatix.jike.video.ui.VideoView
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.animateProgress

/**
 * Implements AutoPlayTarget, so the player manager can read curRect and isAutoPlayEnabled and call
 * play and the player-state callbacks on this view.
 */
class VideoAutoPlayLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NightFrameLayout(context, attrs, defStyleAttr), AutoPlayTarget {
    private lateinit var videoAutoPlayProgressbar: ProgressBar
    private lateinit var layPlayVideo: View
    private lateinit var layVideo: VideoPlayLayout
    private lateinit var statusIndicator: VideoStatusIndicator
    private lateinit var layProgress: NightFrameLayout
    private lateinit var horizontalProgressBar: ProgressBar
    private lateinit var tvRemainDuration: TextView

    /**
     * Current content, compared by equality in setMediaHost. The share-click filter relies on it
     * being null until a host is set.
     */
    private var mediaHost: VideoContent? = null
    /**
     * Set by the attach and detach callbacks; isVisibleEnough reports false while it is true.
     */
    private var detached: Boolean = false
    private var clickAction: (() -> Unit)? = null
    /**
     * Wall-clock millis of the last showVideo call; 0 means the video has not been shown since the
     * host changed.
     */
    private var lastPlayTime: Long = 0
    private var debugTextView: TextView? = null
    private var visibleChangeListener: ((Boolean) -> Unit)? = null

    private var videoController: VideoPlayerControl? = null
    private var progressTimer: ProgressTracker? = null
    /**
     * Kept so that a controller attached later in setupVideoController starts with the same mute
     * state.
     */
    private var muted = false

    override val videoPlayer: VideoPlayLayout
        get() = layVideo

    /**
     * Built in screen coordinates from the location plus the measured size; a view at (0,300)
     * measured 1080x608 gives Rect(0,300,1080,908).
     */
    override val curRect: Rect
        get() {
            val location = IntArray(2)
            getLocationOnScreen(location)
            return Rect(location[0], location[1], location[0] + measuredWidth, location[1] + measuredHeight)
        }

    override val isAutoPlayEnabled: Boolean
        get() = true
    private val tmpRect = Rect()
    /**
     * Defaults to 16:9 and is overwritten with the real ratio in showVideo.
     */
    override var w2hRatio: Float = 1.7777778f

    /**
     * The presenter's debug log is routed to showDebugText, which only evaluates the string block
     * when the debug flag is on.
     */
    private val delegate = object : VideoPresenter(this) {
        override fun logDebug(debugStrBlock: () -> String) {
            showDebugText(debugStrBlock)
        }
    }

    init {
        init()
    }

    private fun bindViews() {
        videoAutoPlayProgressbar = findViewById<ProgressBar>(R.id.video_auto_play_progressbar)
        layPlayVideo = findViewById<View>(R.id.lay_play_video)
        layVideo = findViewById<VideoPlayLayout>(R.id.lay_video)
        statusIndicator = findViewById<VideoStatusIndicator>(R.id.video_status_indicator)
        layProgress = findViewById<NightFrameLayout>(R.id.lay_progress)
        horizontalProgressBar = findViewById<ProgressBar>(R.id.horizontal_progress_bar)
        tvRemainDuration = findViewById<TextView>(R.id.tv_remain_duration)
    }

    private fun init() {
        // In edit mode it returns before bindViews, so the preview binds none of the lateinit
        // views and sets up no subscriptions.
        ViewUtils.inflateAttached(context, R.layout.layout_video_auto_play, this)
        if (isInEditMode) {
            return
        }
        bindViews()
        DrawableUtils.tintProgressBar(videoAutoPlayProgressbar, context.color(R.color.white_ar50))
        layVideo.setFitMode(VideoPlayLayout.FitMode.FIT_MODE_CENTER_CROP)

        // A max of 1000 gives per-mille resolution; onProgress scales positions to this range.
        horizontalProgressBar.max = 1000
        layProgress.addNightAction {
            horizontalProgressBar.progressDrawable = DrawableUtils.getTintedDrawable(context, R.drawable.progressbar_horizontal_video, context.color(R.color.jike_yellow))
        }

        // A click anywhere on the layout runs clickAction; nothing happens while it is null.
        RxView.clicks(this).subscribe {
            clickAction?.invoke()
        }
        // The filter ensures mediaHost is non-null when the non-null assertion in the subscriber
        // runs.
        statusIndicator.shareClicks()
                .filter { _ -> mediaHost != null }
                .subscribe { _ ->
                    VideoUtils.shareMessage(context, mediaHost!!)
                }
        // Retry re-prepares the current controller and, for Trackable hosts, records a
        // "replay_video" event.
        statusIndicator.retryClicks()
                .doOnNext {
                    videoController?.prepare()

                    mediaHost?.let {
                        if (it is Trackable) {
                            VideoHandlerRegistry.trackHandler.trackWithSid(it, "replay_video")
                        }
                    }
                }
                .subscribe()

        // getPlayer reads videoController on every call, so the tracker follows a controller
        // attached later; scheduling goes through this view's message queue.
        progressTimer = object : ProgressTracker() {
            override fun getPlayer() = videoController
            override fun postCallback(runnable: Runnable, delay: Long) {
                postDelayed(runnable, delay)
            }

            override fun removeCallback(runnable: Runnable) {
                removeCallbacks(runnable)
            }

            override fun onProgress(duration: Long, currentProgress: Long, bufferProgress: Long) {
                // For example, duration 60000 and position 15000 give 1000*15000/60000 = 250,
                // animated over 100 ms.
                horizontalProgressBar.animateProgress((horizontalProgressBar.max * currentProgress / duration).toInt(), 100)
                // The remaining time is duration minus the current position.
                tvRemainDuration.text = VideoUtils.formatDuration(duration - currentProgress)
            }
        }
    }

    fun setClickAction(clickAction: () -> Unit) {
        this.clickAction = clickAction
    }

    fun setOnPlayerVisibleChangeListener(listener: (Boolean) -> Unit) {
        this.visibleChangeListener = listener
    }

    fun setMediaHost(mediaHost: VideoContent) {
        // Precondition: the host must carry a video, otherwise IllegalArgumentException.
        if (mediaHost.video == null) throw IllegalArgumentException("MediaHost.getVideo() must not be null")

        // Only for a different host: the presenter is rebound, play(false) updates the pin, and
        // lastPlayTime resets so hasPlayedLongEnough stays false until the video shows again.
        if (mediaHost != this.mediaHost) {
            this.mediaHost = mediaHost
            delegate.setHost(mediaHost)
            play(false)
            lastPlayTime = 0
        }
    }

    /**
     * Activation sends event 0 with a lambda that always returns true, then events 1 and 2 with
     * true; deactivation sends event 3 with null.
     */
    override fun setActive(active: Boolean) {
        if (active) {
            dispatchEvent(0, { true })
            dispatchEvent(1, true)
            dispatchEvent(2, true)
        } else {
            dispatchEvent(3, null)
        }
    }

    fun dispatchEvent(eventType: Int, value: Any?) {
        // Event 1 also starts or stops the spinner, but only while the spinner is shown and is
        // Animatable; its value must then be a Boolean or the cast throws.
        if (eventType == 1) {
            // start or stop the loading animation while it is shown
            (videoAutoPlayProgressbar.takeIf { it.isShown } as? Animatable)?.let {
                val active = value as Boolean
                if (active) {
                    it.start()
                } else {
                    it.stop()
                }
            }
        }

        // An event-0 Rect becomes a lambda so visibility is checked lazily by the presenter; any
        // other value passes through unchanged.
        val action = if (eventType == 0 && value is Rect) {
            {
                isVisibleEnough(value)
            }
        } else {
            value
        }
        delegate.handleAction(eventType, action)
    }

    /**
     * Requires the view to be shown, attached, of nonzero height, with a global visible rect. With
     * height 600, a clipped visible height of 350 passes, while 300 fails because the test is
     * strictly greater than half.
     */
    private fun isVisibleEnough(rect: Rect): Boolean {
        if (this.isShown && !detached && height > 0 && getGlobalVisibleRect(tmpRect)) {
            if (intersectRect(rect, tmpRect)) {
                val height = tmpRect.height()
                return height > this.height / 2
            }
        }
        return false
    }

    /**
     * Tests vertical overlap only and ignores horizontal position; edges that merely touch do not
     * count. It mutates b, which is tmpRect here.
     */
    private fun intersectRect(a: Rect, b: Rect): Boolean {
        val result = b.top < a.bottom && a.top < b.bottom
        if (result) {
            // The two rectangles intersect; clip b vertically to a in place.
            if (b.top < a.top) {
                b.top = a.top
            }
            if (b.bottom > a.bottom) {
                b.bottom = a.bottom
            }
        }
        return result
    }

    fun resetStatus() {
        statusIndicator.hideActions()
    }

    fun prepare() {
        videoController?.prepare()
    }

    fun setMuted(muted: Boolean) {
        this.muted = muted
        videoController?.setMuted(muted)
    }

    /**
     * Stops if the manager refuses the pin update. When the presenter allows autoplay, it hides
     * the surface unless this is the manager's current view, and always hides the spinner.
     */
    override fun play(viewIntersected: Boolean) {
        if (!VideoPlayerManager.getInstance().updatePinned(this, viewIntersected)) {
            return
        }
        if (delegate.canAutoPlay()) {
            if (!VideoPlayerManager.getInstance().isCurrentView(this)) {
                setPlayVideoVisible(false)
            }
            videoAutoPlayProgressbar.visibility = View.GONE
        }
    }

    /**
     * INVISIBLE keeps the surface's layout space; the listener is told about every change.
     */
    private fun setPlayVideoVisible(visible: Boolean) {
        layPlayVideo.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        visibleChangeListener?.invoke(visible)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        detached = false
    }

    /**
     * Detaching gives up the pin via play(false) and releases the player only if this view is the
     * manager's current one.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detached = true
        play(false)
        with(VideoPlayerManager.getInstance()) {
            takeIf { isCurrentView(this@VideoAutoPlayLayout) }?.release(true, false)
        }
    }

    override fun updateViewState(viewState: VideoView.ViewState) {
        when (viewState) {
            // The surface becomes visible but with alpha 0, so it stays blank until showVideo sets
            // alpha to 1.
            VideoView.ViewState.VIEW_STATE_RESET -> {
                setPlayVideoVisible(true)
                layPlayVideo.alpha = 0f
                layVideo.reset()
                videoAutoPlayProgressbar.visibility = View.VISIBLE
                horizontalProgressBar.progress = 0
            }
            VideoView.ViewState.VIEW_STATE_INVALID -> {
                layProgress.visibility = View.GONE
                progressTimer?.setVisible(false)
            }
            // With a pending request in the same context, playback is retried; otherwise the
            // surface is shown and the indicator gets status 3.
            VideoView.ViewState.VIEW_STATE_ERROR -> {
                if (VideoPlayerManager.getInstance().hasPendingInContext(context)) {
                    play(true)
                } else {
                    layPlayVideo.alpha = 1f
                    statusIndicator.updateStatus(3)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Shows the handed-over frame at once, then runs the normal showVideo path with the given
     * ratio.
     */
    override fun onReuse(frame: Bitmap?, ratio: Float) {
        setPlayVideoVisible(true)
        layVideo.setCurrentFrame(frame)

        showVideo(ratio)
    }

    override fun updatePlaybackState(status: Int) {
        // Status 4 triggers play(true) only when the manager has a pending request in this context
        // and playback ran for more than 3 seconds; status 2 alone shows the spinner.
        if (status == 4 && VideoPlayerManager.getInstance().hasPendingInContext(context) && hasPlayedLongEnough()) {
            play(true)
        }

        statusIndicator.onPlaybackState(status)
        videoAutoPlayProgressbar.visibility = if (status == 2) VISIBLE else GONE
        progressTimer?.setPlayerState(status)
    }

    private fun hasPlayedLongEnough(): Boolean {
        // For example, lastPlayTime 10000 and now 13500 gives 3500 > 3000, so true; exactly 3000
        // is false.
        return lastPlayTime > 0 && System.currentTimeMillis() - lastPlayTime > 3000L
    }

    /**
     * showVideo runs here only when checkCurrentFrame returns false, so a frame already set
     * through onReuse is not shown twice.
     */
    override fun setWidthHeightRatio(ratio: Float) {
        if (!layVideo.checkCurrentFrame()) {
            showVideo(ratio)
        }
    }

    private fun showVideo(ratio: Float) {
        statusIndicator.autoHide()

        layPlayVideo.alpha = 1f
        videoAutoPlayProgressbar.visibility = View.GONE

        layVideo.setW2hRatio(ratio)
        w2hRatio = ratio
        lastPlayTime = System.currentTimeMillis()
        // If the manager's current view lives in the same context as this one, release(false,
        // true) is called on the manager.
        if (VideoPlayerManager.getInstance().getCurrentView()
                ?.takeIf { ContextUtils.isSameContext(context, it.videoPlayer.getView().context) } != null) {
            VideoPlayerManager.getInstance().release(false, true)
        }
        progressTimer?.setVisible(true)
    }

    /**
     * The stored mute state is applied before the controller is kept, and the progress container
     * becomes visible.
     */
    override fun setupVideoController(controller: VideoPlayerControl) {
        controller.setMuted(muted)
        videoController = controller

        layProgress.visibility = View.VISIBLE
    }

    /**
     * Becoming visible shows the surface only when the presenter allows autoplay; becoming hidden
     * always hides it. The spinner is hidden in both cases.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            if (delegate.canAutoPlay()) {
                setPlayVideoVisible(true)
                statusIndicator.autoHide()
            }
        } else {
            setPlayVideoVisible(false)
        }
        videoAutoPlayProgressbar.visibility = View.GONE
    }

    private fun showDebugText(block: () -> String) {
        // The flag is read from the store service with a default of false. The overlay TextView
        // fills the layout, is created lazily, and is removed once the flag is off.
        val debug = ServiceHub.storeService.getOrDefault("video_enable_debug_video_auto_play", false)
        if (debug == true) {
            if (debugTextView == null) {
                debugTextView = TextView(context).apply {
                    textSize = 10f
                    setTextColor(Color.RED)
                    addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                }
            }
            debugTextView!!.text = block()
        } else {
            debugTextView?.let {
                removeView(it)
                debugTextView = null
            }
        }
    }

    /**
     * Hides only the text and bar; layProgress, which setupVideoController and VIEW_STATE_INVALID
     * toggle, is untouched, so these stay hidden.
     */
    fun hideDurationViews() {
        tvRemainDuration.visibility = View.GONE
        horizontalProgressBar.visibility = View.GONE
    }

    fun setFitMode(fitMode: VideoPlayLayout.FitMode) {
        layVideo.setFitMode(fitMode)
    }

}
