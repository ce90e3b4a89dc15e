/*
 * Drives the list page's full-screen player: setMediable shows the container and hands the content
 * and the view to VideoStatusManager, while pause and release take the view back. As FullHost it
 * answers the view with the current content's title, list index and ratio, and turns the skip
 * states into moves through model.messages. initViews must run first, since every other method
 * uses the late-initialised videoView.
 */
package com.weltatix.jike.video.ui

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.video.model.VideoListParam
import com.weltatix.jike.video.player.VideoStatusManager
import com.weltatix.jike.video.ui.animation.VideoTransitionParams
import com.weltatix.jike.video.ui.list.contract.VideoFullscreenController
import com.weltatix.jike.video.ui.list.contract.VideoHostView
import com.weltatix.jike.video.ui.list.contract.VideoListSource
import com.weltatix.jike.video.ui.list.contract.VideoOverlay
import com.weltatix.jike.video.ui.list.contract.VideoPlayerController
import com.weltatix.jike.video.ui.widget.FullScreenVideoView

/**
 * The full-screen player of the video list page: a FullScreenVideoView in [container] that plays
 * one content of the list ([model]) at a time, moves to the previous or next one, and hands the
 * way back to the list ([list]) and to the transition controller ([player]).
 */
class FullVideoContainer(
        private val container: ViewGroup,
        private val model: VideoListSource,
        private val list: () -> VideoOverlay,
        private val player: () -> VideoFullscreenController,
        private val root: VideoHostView) : VideoPlayerController, FullHost {

    private lateinit var videoView: FullScreenVideoView
    /**
     * The content being shown; it is null after release.
     */
    private var mediable: VideoContent? = null
    /**
     * The width to height ratio reported by the view, 16:9 until the view reports one.
     */
    private var ratio = 16f / 9
    private var sharable = false
    private var rememberPosition = false

    fun initViews() {
        // The view fills the container, and the container starts out hidden.
        videoView = FullScreenVideoView(container.context)
        container.addView(videoView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        videoView.setFullHost(this)
        hide()
    }

    override fun show() {
        container.visibility = View.VISIBLE
    }

    override fun hide() {
        container.visibility = View.GONE
    }

    override val isVisible: Boolean
        get() = container.visibility == View.VISIBLE

    /** Stops the full-screen video and hides the player. */
    override fun pause() {
        // Unlike release, this keeps mediable and also hides the container.
        VideoStatusManager.instance.release(videoView)
        hide()
    }

    override fun setMediable(mediable: VideoContent) {
        this.mediable = mediable
        show()
        VideoStatusManager.instance.play(mediable, videoView)
    }

    override fun bindVideoItem(builder: VideoTransitionParams.Builder) {
        videoView.startPlaybackAnimated(builder)
    }

    override fun bindVideoItemBounds(builder: VideoTransitionParams.Builder, bounds: Rect) {
        videoView.startPlaybackInRect(builder, bounds)
    }

    override fun bindVideoItemMode(builder: VideoTransitionParams.Builder, mode: VideoListParam.ScreenMode) {
        videoView.startPlayback(builder, mode)
    }

    override fun setPlaybackFlags(sharable: Boolean, rememberPosition: Boolean) {
        this.sharable = sharable
        this.rememberPosition = rememberPosition
    }

    override fun onKeyEvent(event: KeyEvent): Boolean = isVisible && videoView.dispatchKeyEvent(event)

    /**
     * True while the container shows and a content is set, even before the view starts playing.
     */
    override fun isPlaying(): Boolean = isVisible && mediable != null

    /** True while the player moves between the list and full screen. */
    override fun isReady(): Boolean = videoView.isTransitioning()

    override fun release() {
        VideoStatusManager.instance.release(videoView)
        mediable = null
    }

    // FullHost

    override val title: String
        get() = mediable?.content ?: ""

    override val position: Int
        get() = model.messages.indexOfFirst { it === mediable }

    override val videoRatio: Float
        get() = ratio

    override val isErrorRetryable: Boolean
        get() = false

    override val shareExtras: Any?
        get() = model.listParam

    /** Turning the phone turns the player; the page is left with the back key. */
    override fun canExit(): Boolean = false

    /** The error view's button: the video is loaded again. */
    override fun openInWeb(context: Context) {
        VideoStatusManager.instance.retry()
    }

    override fun onReplay() {
    }

    override fun handleState(state: Int): Boolean {
        val index = position
        return when (state) {
            // Example with five items: index 0 can't skip back, index 4 can't skip forward, and -1
            // can do neither; true means the page handles the state.
            STATE_SKIP_PREVIOUS -> index > 0
            STATE_SKIP_NEXT -> index >= 0 && index + 1 < model.messages.size
            else -> false
        }
    }

    override fun onVideoState(view: FullScreenVideoView, state: Int) {
        val index = position
        val target = when (state) {
            // getOrNull turns an index past either end into null, and an item that is not a
            // VideoContent is ignored, so nothing changes in either case.
            STATE_SKIP_PREVIOUS -> model.messages.getOrNull(index - 1)
            STATE_SKIP_NEXT -> model.messages.getOrNull(index + 1)
            else -> null
        }
        (target as? VideoContent)?.let { setMediable(it) }
    }

    /** The small window takes the video over; the list page closes. */
    override fun onEnterSmallWindow() {
        // The view is released before the activity closes, and the activity only closes when the
        // host context is an Activity.
        release()
        (root.getHostContext() as? Activity)?.finish()
    }

    override fun setRatio(ratio: Float) {
        this.ratio = ratio
        // The list is given the same ratio for the content, so its item matches the player on
        // return.
        mediable?.let { list().setMediableRatio(it, ratio) }
    }

    override fun onExitFullScreen() {
        player().exitFullscreen()
    }

    companion object {
        /**
         * The skip states: previous is -1 and next is 1.
         */
        private const val STATE_SKIP_PREVIOUS = -1
        private const val STATE_SKIP_NEXT = 1
    }
}
