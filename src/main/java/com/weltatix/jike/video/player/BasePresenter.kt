/*
 * Drives one video player for whichever VideoView is attached. load resolves a VideoUrl from the
 * UrlFactory and hands it to the player. attachView moves the surface and controller to a new view
 * and replays the last playback state. detachView and destroy release them. As the player's
 * listener, the presenter updates playbackState, widthHeightRatio, videoLoaded and mLoadFailed
 * from frame, error and size callbacks. The next attachView reads these to choose between reuse,
 * reload and replay.
 */
package com.weltatix.jike.video.player

import android.app.Activity
import android.graphics.Bitmap
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.player.VideoEventListener
import com.weltatix.jike.player.VideoPlayerFacade
import com.weltatix.jike.player.VideoSurface
import com.weltatix.jike.player.model.VideoUrl
import com.weltatix.jike.video.player.url.UrlFactory
import com.weltatix.jike.video.ui.AutoPlayTarget
import com.weltatix.jike.video.ui.VideoPlayerManager
import com.weltatix.jike.video.ui.VideoView
import com.weltatix.jike.video.ui.VideoView.ViewState.VIEW_STATE_ERROR
import com.weltatix.jike.video.ui.VideoView.ViewState.VIEW_STATE_INVALID
import com.weltatix.jike.video.ui.VideoView.ViewState.VIEW_STATE_LOAD_START
import com.weltatix.jike.video.ui.VideoView.ViewState.VIEW_STATE_RESET
import com.weltatix.jike.video.VideoUtils

abstract class BasePresenter(
        val urlFactory: UrlFactory
) : VideoEventListener {
    var videoView: VideoView? = null
        private set

    private var thumbnail: Bitmap? = null
    private var widthHeightRatio: Float = 0F
    private var videoLoaded: Boolean = false

    private val player: VideoSurface = VideoPlayerFacade(ServiceHub.application);
    private var playbackState: Int = 0

    /**
     * Container hash of the last released view. attachView compares it to tell the same container
     * returning from a new one.
     */
    private var releasedViewHash: Int = 0
    private var activityHash = -1

    init {
        // super resolves to Any here, so a subclass hashCode override does not change the key
        // destroy removes.
        addAlivePresenter(super.hashCode())
    }

    abstract fun getContentKey(): String

    open fun updateProgress(activityId: Int, progress: Int) {}


    abstract fun matches(content: Any): Boolean

    /**
     * A URL the factory already holds is loaded directly. Otherwise the player is released and the
     * URL is fetched, reporting playback state 2 on subscribe. A failure sets mLoadFailed so a
     * later attachView retries.
     */
    fun load(triggerType: String) {
        urlFactory.getVideoUrl()
                ?.let { loadVideoUrl(it) }
                ?: run {
                    player.release()
                    urlFactory.loadUrl(triggerType)
                            .doOnSubscribe { onFrameRendered(2) }
                            .doOnNext { loadVideoUrl(it) }
                            .doOnError {
                                setViewState(VIEW_STATE_ERROR)
                                mLoadFailed = true
                            }
                            .subscribe({ }, { Logger.tag("VideoPresenter").e("loadUrl failed: $it") })
                }
    }

    private fun loadVideoUrl(videoUrl: VideoUrl) {
        setViewState(VIEW_STATE_LOAD_START)
        player.load(videoUrl, this)
    }

    fun attachView(view: VideoView) {
        if (this.videoView === view) {
            return
        }
        videoView?.also { oldView ->
            oldView.updateViewState(VIEW_STATE_INVALID)
            // Saves the old view's position and records its container hash before its surface is
            // cleared.
            releaseView(oldView)
            if (oldView is AutoPlayTarget) {
                // 旧的view取消pinned
                VideoPlayerManager.getInstance().updatePinned(oldView, false)
            }
            Logger.tag("VideoPresenter").info("setVideoView release old view: " + oldView)
        }

        this.videoView = view
        val videoSupported = VideoUtils.isVideoSupported()
        // Reuse needs a ratio set by onVideoSizeChanged, no recorded failure, and
        // isVideoSupported() returning false. The view then gets the stored thumbnail and ratio
        // and nothing is reloaded.
        val reuseCurrent = widthHeightRatio.let { it > 0 } && !videoSupported && !mLoadFailed
        if (reuseCurrent) {
            view.onReuse(thumbnail, widthHeightRatio)
            Logger.tag("VideoPresenter").info("onReuse w2hRatio: %s", widthHeightRatio)
        } else {
            setViewState(VIEW_STATE_RESET)
            // A held URL is loaded only when video is supported. Otherwise only a recorded failure
            // triggers a fresh load with the view's trigger type.
            if (urlFactory.getVideoUrl()?.let { if (videoSupported) it else null }?.also { loadVideoUrl(it) } == null) {
                if (mLoadFailed) {
                    load(view.getTriggerType())
                }
            }
        }
        bindView(reuseCurrent, view)

        activityHash = getActivityHash(view)

        player.setSurface(view.getRenderTarget())
        player.setContainerView(view.getContainer().getView())
        val controller = player.getControl();

        if (controller != null) {
            controller.startWithFlag(2)
            // 通知view设置controller
            view.setupVideoController(controller)
        }

        // Replays the state last stored by onFrameRendered. For state 4, an AutoPlayTarget in the
        // container last released is prepared again. A different container is told state 4 only
        // once video has loaded. State 0 is skipped.
        when (playbackState) {
            4 -> if (view.getContainer().hashCode() == releasedViewHash) {
                if (view is AutoPlayTarget && controller != null) {
                    // 同一个view重新绑定时直接准备播放
                    controller.prepare()
                }
            } else if (videoLoaded) {
                view.updatePlaybackState(4)
            }
            0 -> {
            }
            else -> view.updatePlaybackState(playbackState)
        }

    }

    /**
     * Returns true only when view is the attached one.
     */
    fun detachView(view: VideoView): Boolean {
        if (this.videoView === view) {
            view.updateViewState(VIEW_STATE_INVALID)
            releaseView(view)
            videoView = null

            player.setPlayWhenReady(true);
            player.getControl()?.pauseWithFlag(2)
            return true
        }
        return false
    }

    /**
     * Any context that does not unwrap to an Activity gives -1.
     */
    private fun getActivityHash(view: VideoView) = ContextUtils.unwrapContext(view.getContainer()
            .getView().context)
            .let { it as? Activity }?.hashCode() ?: -1

    private fun bindView(reuseCurrent: Boolean, view: VideoView) {
        this.onPlayFinish(reuseCurrent, getActivityHash(view))
    }

    open fun onPlayFinish(bySystem: Boolean, activityId: Int) {
    }

    private fun savePosition(view: VideoView) {
        val activityId = getActivityHash(view)
        updateProgress(activityId, player.getControl()?.getCurrentPosition() ?: 0);
    }

    private fun releaseView(view: VideoView) {
        releasedViewHash = view.getContainer().hashCode()
        savePosition(view)
        activityHash = -1;
        player.setSurface(null)
    }


    fun destroy() {
        detachCurrentView()

        player.getControl()?.removeSeekListener(playingListener)
        player.stop()

        removePresenter(super.hashCode())
    }

    private fun detachCurrentView() {
        if (videoView != null) {
            detachView(videoView!!)
        }
    }

    fun isViewDetached(): Boolean = videoView == null || videoView is AutoPlayTarget

    /**
     * Set by a load or player error and cleared when a video size arrives. attachView uses it to
     * block reuse and to retry loading.
     */
    private var mLoadFailed: Boolean = false

    private fun setViewState(state: VideoView.ViewState) {
        if (videoView != null) {
            videoView!!.updateViewState(state)
        }
    }

    /**
     * Stored even with no view so attachView can replay it. State 4 also saves the position.
     */
    override fun onFrameRendered(playbackState: Int) {
        this.playbackState = playbackState
        if (videoView != null) {
            videoView!!.updatePlaybackState(playbackState)
            if (playbackState == 4) {
                savePosition(videoView!!)
            }
        }
    }

    override fun onError(e: Exception) {
        setViewState(VIEW_STATE_ERROR)
        mLoadFailed = true
    }

    override fun onVideoSizeChanged(width: Int, height: Int, pixelWidthHeightRatio: Float) {
        // A zero dimension falls back to 16/9. Otherwise pixel aspect is included, so 1920x1080
        // with ratio 1.0 gives about 1.78.
        if (width == 0 || height == 0) {
            widthHeightRatio = 16f / 9f
            Logger.tag("VideoPresenter").e("onVideoLoaded width=$width height=$height")
        } else {
            widthHeightRatio = width.toFloat() * pixelWidthHeightRatio / height.toFloat()
        }
        videoView?.also {
            it.setWidthHeightRatio(widthHeightRatio)
            it.setVideoSize(width, height)
        }
        videoLoaded = true
        mLoadFailed = false
        Logger.tag("VideoPresenter")
                .info("onVideoLoaded width: $width height: $height pixelWidthHeightRatio $pixelWidthHeightRatio w2hRatio \$ w2hRatio")
        player.getControl()?.addSeekListener(playingListener)
    }

    /**
     * Each time playback turns on with a view attached, onPlayFinish runs with bySystem true.
     */
    private val playingListener: (Boolean) -> Unit = { playing ->
        if (playing && videoView != null) {
            bindView(true, videoView!!)
        }
    }

    override fun onDataLoaded(positionKey: Any?, position: Long) {
        // Ignored when the factory has no URL.
        urlFactory.getVideoUrl()?.position = position
    }

    companion object {

        /**
         * Identity hashes of presenters between construction and destroy, whose size is logged.
         */
        private val alivePresenters = HashSet<Int>()

        private fun addAlivePresenter(id: Int) {
            alivePresenters.add(id)
            Logger.log("alive presenter count " + alivePresenters.size)
        }

        private fun removePresenter(hashCode: Int) {
            alivePresenters.remove(hashCode)
        }

    }
}
