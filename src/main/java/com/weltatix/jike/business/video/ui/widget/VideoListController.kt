/*
 * A full-screen overlay for a video in a feed list: it drives a VideoPlayerControl and shows
 * playback controls, a seek layer, a thin progress bar and the post's header, actions and error
 * state. Construction inflates the layout and builds the toggle, replay, seek, progress, gesture
 * and tap presenters. All of them read the one videoController field. The owner then calls
 * setVideoController, setMessage and setPlayState as the player changes, and reset to detach.
 * Touches become either drag-seeking or single and double taps. The infoVisible flag switches
 * between the info layer and the thin progress bar, so only one of the two shows at a time.
 */
package com.weltatix.jike.business.video.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.feed.interaction.FeedActions
import com.weltatix.jike.business.feed.ui.card.FeedCardViewHolder
import com.weltatix.jike.business.feed.ui.card.action.MessageAbility
import com.weltatix.jike.business.user.SingleUserSliceTextBuilder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.core.util.Orientation
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.player.VideoPlayerControl
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.AvatarOption
import com.weltatix.jike.video.VideoUtils
import com.weltatix.jike.video.gesture.OrientedGestureDetector
import com.weltatix.jike.video.gesture.ThrottledTrigger
import com.weltatix.jike.video.player.VideoStatusManager
import com.weltatix.jike.video.ui.widget.PlayToggleController
import com.weltatix.jike.video.ui.widget.PlaybackSeekController
import com.weltatix.jike.video.ui.widget.ProgressTracker
import com.weltatix.jike.video.ui.widget.ReplayController
import com.weltatix.jike.video.ui.widget.VideoStatusCallback
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.view.widget.action.ActionLayoutStub
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.animateProgress
import io.belvinor.android.sdk.core.view.updateSize
import io.belvinor.jellow.R
import io.reactivex.Observable

class VideoListController @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Called by the play toggle when no controller is attached, so the owner can start playback.
     */
    var playBlock: (() -> Unit)? = null

    @BindView(R.id.horizontal_progress_bar)
    internal lateinit var horizontalProgressBar: ProgressBar
    @BindView(R.id.loading_progress_bar)
    internal lateinit var loadingProgressBar: ProgressBar
    @BindView(R.id.lay_top)
    internal lateinit var layTop: View
    @BindView(R.id.iv_open_small)
    internal lateinit var ivOpenSmall: View
    @BindView(R.id.lay_seek)
    internal lateinit var laySeek: View
    @BindView(R.id.lay_replay)
    internal lateinit var layReplay: View
    @BindView(R.id.iv_back)
    internal lateinit var ivBack: View
    @BindView(R.id.tv_error)
    internal lateinit var tvError: TextView
    @BindView(R.id.tv_error_button)
    internal lateinit var tvErrorButton: TextView
    @BindView(R.id.lay_load_slow)
    internal lateinit var layLoadSlow: View
    @BindView(R.id.lay_center_controller)
    internal lateinit var layCenterController: View
    @BindView(R.id.lay_info_controller)
    internal lateinit var layInfoController: View
    @BindView(R.id.iv_pic)
    internal lateinit var ivPic: DaImageView
    @BindView(R.id.tv_content)
    internal lateinit var tvContent: TextView
    @BindView(R.id.tv_subtitle)
    internal lateinit var tvSubtitle: TextView
    @BindView(R.id.stv_title)
    internal lateinit var stvTitle: SliceTextView
    @BindView(R.id.lay_title)
    internal lateinit var layTitle: View
    @BindView(R.id.lay_action)
    internal lateinit var layAction: ActionLayoutStub

    private var videoController: VideoPlayerControl? = null
    /**
     * Holds the last value passed to setPlayState; reset sets it back to 0.
     */
    private var playState = 0
    /**
     * Starts false, so the first setMessage for a new message always shows the info layer.
     */
    private var infoVisible = false
    /**
     * Goes straight to updateInfoVisibility, so it hides without the callback removal that
     * setInfoVisible does.
     */
    private val hideInfoRunnable = Runnable {
        updateInfoVisibility(false)
    }

    private lateinit var seekBarPresenter: PlaybackSeekController
    private lateinit var progressCalculator: ProgressTracker
    private lateinit var videoGestureHelper: OrientedGestureDetector
    private lateinit var doubleClickDetector: ThrottledTrigger
    private lateinit var togglePresenter: PlayToggleController
    private lateinit var replayPresenter: ReplayController
    private lateinit var actionPresenter: VideoListActionPresenter
    private fun initView() {
        // Inflation runs before the edit-mode check so layout previews still render. In edit mode
        // the binding and presenters are skipped, and the lateinit fields stay unset.
        View.inflate(getContext(), R.layout.layout_video_list_controller, this)
        if (isInEditMode) {
            return
        }
        ButterKnife.bind(this)
        layTop.setPadding(0, DisplayUtil.statusBarHeight, 0, 0)
        // A max of 1000 gives per-mille resolution to the progress math in onProgress.
        horizontalProgressBar.max = 1000
        horizontalProgressBar.progressDrawable = DrawableUtils
                .getTintedDrawable(context, R.drawable.progressbar_horizontal_video, context.color(R.color.white_ar50))
        setClickable(true)
        val decorator = ViewDecorator.newCornerFill(R.color.jike_yellow)
        decorator.bind(tvErrorButton)

        togglePresenter = object : PlayToggleController(findViewById<ImageView>(R.id.iv_toggle)) {
            override fun getPlayer(): VideoPlayerControl?
                = videoController

            override fun onPlaybackChanged(playing: Boolean) {
                // With no player attached, a toggle only asks the owner through playBlock. The
                // visibility update below still runs.
                if (getPlayer() == null) {
                    playBlock?.invoke()
                }
                if (playing) {
                    showIfPlaying()
                } else {
                    setInfoVisible(true)
                }
            }
        }

        replayPresenter = object : ReplayController(layReplay, loadingProgressBar) {
            override fun onReplay() {
                videoController?.prepare()
                // Needs setMessage to have run first, since message is force-unwrapped.
                ServiceHub.getStatService().trackClick(message!!, "replay_video")
            }

            override fun setControlsVisible(visible: Boolean) {
                // Dims the whole overlay while replay controls are visible and clears it
                // otherwise.
                this@VideoListController.setBackgroundResource(if (visible) R.color.black_ar20 else R.color.transparent)
            }
        }

        seekBarPresenter = object : PlaybackSeekController(laySeek) {
            // Reports 0 when no controller is attached.
            override fun getDuration(): Long
                = videoController?.duration?.toLong() ?: 0L

            override fun seekToFraction(fraction: Float) {
                videoController?.run {
                    // For example, a duration of 200000 and a fraction of 0.25 seek to 50000.
                    seekTo((duration * fraction).toInt())
                }
            }

            override fun onSeekingChanged(start: Boolean) {
                if (start) {
                    setInfoVisible(true)
                }
            }

        }
        progressCalculator = object : ProgressTracker() {
            override fun getPlayer(): VideoPlayerControl?
                = videoController

            override fun postCallback(runnable: Runnable, delay: Long) {
                this@VideoListController.postDelayed(runnable, delay)
            }

            override fun removeCallback(runnable: Runnable) {
                this@VideoListController.removeCallbacks(runnable)
            }

            override fun onProgress(duration: Long, position: Long, bufferPosition: Long) {
                seekBarPresenter.updateProgress(duration, position, bufferPosition)
                horizontalProgressBar.run {
                    // Scales the position onto the 1000-step bar. For example, position 30000 of
                    // duration 120000 animates to 250 over 100 ms.
                    animateProgress((max * position / duration).toInt(), 100)
                }

                message?.let { m ->
                    if (m.likeCount >= 50 && duration > 0 && position.toFloat() / duration >= 0.66f) {
                        actionPresenter.setExpanded(true)
                    }
                }
            }

        }
        videoGestureHelper = object : OrientedGestureDetector(context) {
            // only gesture mode 2 drives seeking
            override fun onGestureStart(mode: Int) {
                if (mode == 2) {
                    seekBarPresenter.onStartSeek()
                    // Stops the enclosing RecyclerView from taking over the drag while seeking;
                    // onGestureEnd releases the hold.
                    disallowParentIntercept(true)
                }
            }

            override fun onGestureProgress(mode: Int, delta: Float) {
                if (mode == 2) {
                    seekBarPresenter.stepProgress(delta)
                }
            }

            override fun onGestureEnd(mode: Int) {
                if (mode == 2) {
                    seekBarPresenter.onStopSeek(true)
                    disallowParentIntercept(false)
                }
            }

        }
        doubleClickDetector = object : ThrottledTrigger() {
            override fun onSingleClick() {
                // A single tap flips the info layer.
                val visible = !infoVisible
                setInfoVisible(visible)
                if (visible) {
                    showIfPlaying()
                }
            }

            override fun onDoubleClick() {
                // A double tap toggles playback on whatever controller is currently attached.
                VideoUtils.togglePlayback(videoController)
            }
        }
        actionPresenter = VideoListActionPresenter(layAction)
        reset()
    }

    fun setReplayCallback(replayCallback: VideoStatusCallback) {
        // Hands the replay presenter a wrapper rather than the caller's callback, so its isPlaying
        // is fixed and the other members pass through.
        replayPresenter.callback = ReplayCallbackWrapper(replayCallback)
    }

    private fun disallowParentIntercept(disallow: Boolean) {
        var view: View = this
        // Climbs the parents until it reaches a RecyclerView or a parent that is not a View. If no
        // RecyclerView is found, nothing is requested.
        while (view.parent is View && view !is RecyclerView) {
            view = view.parent as View
        }
        if (view is RecyclerView) {
            view.requestDisallowInterceptTouchEvent(disallow)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches go to the gesture detector first, always in portrait mode. Only an ACTION_UP it
        // did not consume counts as a tap.
        val handled = videoGestureHelper.handleTouchEvent(event, Orientation.PORTRAIT)
        if (!handled) {
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                doubleClickDetector.trigger()
            }
        }
        // The framework handler runs only when the gesture was not consumed. Because the view is
        // clickable, it still claims the rest of the event stream.
        return handled || super.onTouchEvent(event)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops any pending hide and pending tap detection so nothing fires on a detached view.
        removeCallbacks(hideInfoRunnable)
        doubleClickDetector.cancel()
    }

    fun backClicks(): Observable<Any> = RxView.clicks(ivBack)

    fun openSmallClicks(): Observable<Any> = RxView.clicks(ivOpenSmall)

    /**
     * Looks up the view on each call. Each of these click methods returns a new observable.
     */
    fun orientationClicks(): Observable<Any> = RxView.clicks(findViewById<View>(R.id.iv_switch_orientation))

    fun <T : Message> bindFeedCard(vh: FeedCardViewHolder<T>) {
        actionPresenter.bind(vh)
    }

    fun setMessage(message: Message) {
        actionPresenter.bindCollect(message)
        val isOriginal = "ORIGINAL_POST" == message.type
        // Original posts use 44 dp and others 32 dp. The first size argument is 10 dp larger, for
        // example 54 and 44.
        val bigSize = if (isOriginal) 44 else 32
        ivPic.updateSize(context.dip(bigSize + 10), context.dip(bigSize))

        if (isOriginal) {
            // Assumes every ORIGINAL_POST message is a UgcMessage; the cast fails otherwise.
            val user = (message as UgcMessage).user
            AvatarLoader.loadAvatar(user, ivPic, AvatarOption.newBuilder().noBorder().build())
            stvTitle.setTag(R.id.slice_text_root_view, layTitle)
            SingleUserSliceTextBuilder(user).toSliceTexts(stvTitle).let {
                stvTitle.setSlices(it)
            }
            // Every call adds another click subscription on layTitle, tvErrorButton and the
            // others.
            RxView.clicks(layTitle).subscribe {
                Navigator.openProfile(context, user)
            }
        } else {
            FeedActions.bindTopicImage(ivPic, stvTitle, message)
            RxView.clicks(layTitle).subscribe {
                Navigator.openTopic(context, message.topic)
                ServiceHub.getStatService().trackClick(message, "view_topic")
            }
        }
        tvSubtitle.text = message.createdAt.formatTime()
        layAction.setData(MessageAbility(message))
        // The error button opens a video message in the web and otherwise asks the shared
        // VideoStatusManager to retry.
        RxView.clicks(tvErrorButton).subscribe {
            if (VideoUtils.isVideoMessage(message)) {
                VideoUtils.openVideoInWeb(context, message)
            } else {
                VideoStatusManager.instance.retry()
            }
        }
        // Compared with equals: only a different message replaces the stored one and forces the
        // info layer visible.
        if (message != this.message) {
            this.message = message
            if (!this.infoVisible) {
                setInfoVisible(true)
            }
        }

    }

    private var message: Message? = null
    fun setPlayState(state: Int) {
        // The state is stored before the presenters are told, so showIfPlaying sees the new value.
        playState = state
        replayPresenter.onPlayState(state)
        if (state == 3) {
            showIfPlaying()
        } else {
            setInfoVisible(true)
        }

        togglePresenter.onPlayerState(state)
        progressCalculator.setPlayerState(state)
    }

    fun setSeeking(seeking: Boolean) {
        // Forwards the seeking flag to the progress tracker's visibility.
        progressCalculator.setVisible(seeking)
    }

    fun setVideoController(controller: VideoPlayerControl) {
        videoController = controller
        controller.addPlayStateListener(onPlayingChanged)
        controller.addSeekListener(onLoadingChanged)
        // Passes the negated playing flag, the same convention the two listener lambdas below use.
        togglePresenter.updatePlayState(!controller.isPlaying)
    }

    private val onPlayingChanged = { playing: Boolean ->
        togglePresenter.updatePlayState(!playing)
    }

    private val onLoadingChanged = { loading: Boolean ->
        togglePresenter.updatePlayState(!loading)
    }

    fun reset() {
        // Listeners are removed only when a controller is attached. Nulling it makes every
        // presenter's getPlayer return null afterward.
        videoController?.run {
            removePlayStateListener(onPlayingChanged)
            removeSeekListener(onLoadingChanged)
            videoController = null
        }
        replayPresenter.resetState()
        // Passing null clears the error layer and restores the center controls.
        showError(null)
        playState = 0
    }

    fun resetProgress() {
        togglePresenter.updatePlayState(true)
        seekBarPresenter.reset()
        // Sets the progress directly, without the animation onProgress uses.
        horizontalProgressBar.progress = 0
    }

    fun setInfoVisible(visible: Boolean) {
        // Showing cancels a pending hide; hiding leaves any pending runnable in place.
        if (visible) {
            removeCallbacks(hideInfoRunnable)
        }
        updateInfoVisibility(visible)
    }

    fun showIfPlaying() {
        if (playState != 3) {
            return
        }
    }

    private fun updateInfoVisibility(visible: Boolean) {
        // Repeated calls with the same value are ignored, so fades don't restart. Showing the info
        // layer hides the thin bar and the reverse.
        if (visible == infoVisible) {
            return
        }
        infoVisible = visible
        if (visible) {
            ViewAnimUtils.fadeIn(layInfoController)
            ViewAnimUtils.fadeOut(horizontalProgressBar)
        } else {
            ViewAnimUtils.fadeOut(layInfoController)
            ViewAnimUtils.fadeIn(horizontalProgressBar)
        }
    }

    fun showError(error: String?) {
        // A null or empty error hides the slow-load layer and leaves tvError's old text untouched.
        val isError = !TextUtils.isEmpty(error)
        layLoadSlow.visibility = if (isError) View.VISIBLE else View.GONE
        layCenterController.visibility = if (isError) View.GONE else View.VISIBLE
        if (isError) {
            tvError.text = error
            // The button label depends on the message stored at the time of the call.
            tvErrorButton.text = if (VideoUtils.isVideoMessage(message)) "前往外链观看" else "点击重试"
        }
    }

    // Delegates to the given callback but always reports playing
    private class ReplayCallbackWrapper(private val mCallback: VideoStatusCallback) : VideoStatusCallback {
        override val isPlaying: Boolean = true

        override fun handleState(state: Int): Boolean {
            return mCallback.handleState(state)
        }

        override fun onStateChanged(state: Int) {
            mCallback.onStateChanged(state)
        }

        override val debugName: String
            get() = mCallback.debugName

        override val priority: Int
            get() = mCallback.priority
    }

    /**
     * This is placed after every property initializer, including message and the listener lambdas,
     * so those exist before initView and its reset run.
     */
    init {
        initView()
    }

    fun clearAction() {
        // Undoes the expansion triggered by the watch-progress check in onProgress.
        actionPresenter.resetExpanded()
    }
}
