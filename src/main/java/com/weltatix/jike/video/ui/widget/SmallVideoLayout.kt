/*
 * Lays out video playback for the small floating window and implements VideoView for it, with a
 * VideoPlayLayout container, a status indicator, a close button and a thin progress bar. The
 * player control arrives through setupVideoController and the window through setSmallWindow; until
 * the window is set, closing and resizing are skipped because every use goes through a safe call.
 * A ProgressTracker subclass reads the controller and schedules its ticks on this view's message
 * queue, drawing positions on the bar. Ratio updates resize the window only when the computed
 * bounds differ from the current ones.
 */
package com.weltatix.jike.video.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.player.VideoPlayerControl
import io.belvinor.jellow.R
import com.weltatix.jike.video.ui.CloseFullNotifier
import com.weltatix.jike.video.ui.floating.SmallVideoWindow
import com.weltatix.jike.video.ui.VideoView
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.animateProgress

/**
 * Desc: 小窗播放的视频布局
 */
class SmallVideoLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), VideoView {

    private lateinit var layVideo: VideoPlayLayout
    private lateinit var statusIndicator: VideoStatusIndicator
    private lateinit var ivCloseSmall: ImageView
    private lateinit var horizontalProgressBar: ProgressBar

    private var videoController: VideoPlayerControl? = null

    private var progressTicker: ProgressTracker? = null

    private var smallWindow: SmallWindow? = null

    /**
     * Width-to-height ratio, 16:9 until updateRatio stores a new one. Readable from outside but
     * set only here.
     */
    var w2hRatio = 16f / 9
        private set

    /**
     * Posted 500 ms after construction. Every ratio update cancels that post and runs it at once.
     */
    private val autoHideRunnable = Runnable { CloseFullNotifier.notifyListeners() }

    init {
        init()
    }

    private fun findViews() {
        layVideo = findViewById(R.id.lay_video)
        statusIndicator = findViewById(R.id.status_indicator)
        ivCloseSmall = findViewById(R.id.iv_close_small)
        horizontalProgressBar = findViewById(R.id.horizontal_progress_bar)
    }

    @SuppressLint("CheckResult")
    private fun init() {
        inflate(context, R.layout.layout_small_video, this)

        // In the layout editor the child lookups and listeners are skipped, so the fields stay
        // uninitialized there.
        if (isInEditMode) {
            return
        }
        findViews()
        isClickable = true

        ivCloseSmall.setOnClickListener { smallWindow?.finish(false) }

        postDelayed(autoHideRunnable, 500L)

        // 收到视图事件后取消 autoHideRunnable
        RxView.detaches(this).subscribe { removeCallbacks(autoHideRunnable) }

        // A max of 500 sets the bar's resolution, and onProgress scales positions against it.
        horizontalProgressBar.max = 500
        horizontalProgressBar.progressDrawable = DrawableUtils.getTintedDrawable(context, R.drawable.progressbar_horizontal_video,
                context.color(R.color.jike_yellow))
        progressTicker = object : ProgressTracker() {
            override fun getPlayer(): VideoPlayerControl? {
                return videoController
            }

            override fun postCallback(
                    runnable: Runnable,
                    delay: Long) {
                // Ticks run on this view's message queue, so removeCallbacks on the view cancels
                // them as well.
                postDelayed(runnable, delay)
            }

            override fun removeCallback(runnable: Runnable) {
                removeCallbacks(runnable)
            }

            override fun onProgress(
                    duration: Long,
                    position: Long,
                    buffered: Long) {
                // Multiplying before dividing keeps integer precision. The Int max times a Long
                // position is Long arithmetic, for example 500 * 15000 / 60000 = 125.
                val progressInDuration = (horizontalProgressBar.max * position / duration).toInt()
                horizontalProgressBar.animateProgress(progressInDuration, 100)
            }
        }
    }

    fun setSmallWindow(window: SmallWindow) {
        this.smallWindow = window
    }

    override fun getContainer(): VideoPlayLayout {
        return layVideo
    }

    override fun updateViewState(viewState: VideoView.ViewState) {
        when (viewState) {
            VideoView.ViewState.VIEW_STATE_RESET -> {
                statusIndicator.resetStatus()
                layVideo.reset()
            }
            VideoView.ViewState.VIEW_STATE_ERROR -> statusIndicator.updateStatus(3)
            VideoView.ViewState.VIEW_STATE_INVALID -> {
                horizontalProgressBar.visibility = View.GONE
                // updateRatio later sets the tracker visible again.
                progressTicker?.setVisible(false)
            }
            else -> {
            }
        }
    }

    override fun onReuse(frameBitmap: Bitmap?, w2hRatio: Float) {
        // Unlike setWidthHeightRatio, a reused view applies the ratio even when a current frame is
        // present.
        layVideo.setCurrentFrame(frameBitmap)
        updateRatio(w2hRatio)
    }

    override fun setWidthHeightRatio(w2hRatio: Float) {
        if (layVideo.checkCurrentFrame()) {
            // 已有当前帧时不更新比例
            return
        }
        updateRatio(w2hRatio)
    }

    private fun updateRatio(w2hRatio: Float) {
        this.w2hRatio = w2hRatio
        // Cancelling the pending post and running it now makes the notification fire immediately
        // rather than again later from the 500 ms post.
        removeCallbacks(autoHideRunnable)
        autoHideRunnable.run()
        layVideo.setW2hRatio(w2hRatio)
        statusIndicator.autoHide()

        smallWindow?.let { floatWindow ->
            val oldBounds = floatWindow.getBounds()
            val newBounds = SmallVideoWindow.ratioToRect(w2hRatio)
            // ratioToRect derives the target bounds from the ratio alone. The window is moved and
            // onUp is called only when those bounds differ, so an unchanged ratio leaves it in
            // place.
            if (newBounds != oldBounds) {
                floatWindow.applyRect(newBounds)
                floatWindow.onUp()
            }
        }

        progressTicker?.setVisible(true)
    }

    override fun updatePlaybackState(state: Int) {
        // State 4 closes the window without animation, yet the state is still forwarded to the
        // indicator and tracker below.
        if (state == 4) {
            smallWindow?.finish(false)
        }
        statusIndicator.onPlaybackState(state)
        progressTicker?.setPlayerState(state)
    }

    override fun setupVideoController(controller: VideoPlayerControl) {
        this.videoController = controller
    }

    fun onSystemBroadcast(action: String) {
        when (action) {
            // Screen-off pauses and user-present resumes with the same flag value, so the resume
            // matches that pause.
            Intent.ACTION_SCREEN_OFF -> videoController?.pauseWithFlag(8)
            Intent.ACTION_USER_PRESENT -> videoController?.startWithFlag(8)
        }
    }

    companion object

    interface SmallWindow {
        fun getBounds(): Rect

        fun applyRect(rect: Rect)

        fun onUp()

        /**
         * animateToEdge defaults to true, and this class always passes animated as false.
         */
        fun finish(animated: Boolean, animateToEdge: Boolean = true)
    }
}
