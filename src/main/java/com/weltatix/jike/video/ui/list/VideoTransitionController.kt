/*
 * Animates a video between the list overlay and the full player. Each step passes root.setPosition
 * a black color whose alpha matches the list scale. release must run before the transition
 * methods, since it creates the lateinit list and full from the factories. bindPlayParam moves
 * from the list bounds to a mode rect, and exitFullscreen moves back before resetState restores
 * the list. playWithCallback and toggleLoading run entry and leave animations whose progress
 * drives setAlpha. The flag behind isFullscreen is raised by prepareFull and lowered by
 * restoreList.
 */
package com.weltatix.jike.video.ui.list

import android.graphics.Color
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.video.VideoHandlerRegistry
import com.weltatix.jike.video.VideoUtils
import com.weltatix.jike.video.gesture.MiniPlayerController
import com.weltatix.jike.video.model.VideoListParam
import com.weltatix.jike.video.ui.CloseFullNotifier
import com.weltatix.jike.video.ui.VideoPlayerManager
import com.weltatix.jike.video.ui.animation.TransitionAnimator
import com.weltatix.jike.video.ui.animation.VideoTransitionParams
import com.weltatix.jike.video.ui.list.contract.VideoFullscreenController
import com.weltatix.jike.video.ui.list.contract.VideoHostView
import com.weltatix.jike.video.ui.list.contract.VideoOverlay
import com.weltatix.jike.video.ui.list.contract.VideoPlayParam
import com.weltatix.jike.video.ui.list.contract.VideoPlayerController

/**
 *  处理视频进全屏页的转场动画逻辑
 */
internal class VideoTransitionController(
        private val root: VideoHostView,
        private val listFactory: () -> VideoOverlay,
        private val fullFactory: () -> VideoPlayerController
) : VideoFullscreenController {
    /**
     * Backs isFullscreen; changed only through setVisible.
     */
    private var visible = false

    private lateinit var list: VideoOverlay
    private lateinit var full: VideoPlayerController

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    override val isFullscreen: Boolean
        get() = this.visible

    override fun release() {
        // Each call builds fresh collaborators, so later calls work on the new instances, and it
        // ends at alpha 0.
        list = listFactory.invoke()
        full = fullFactory.invoke()
        resetAlpha()
    }

    private fun resetAlpha() {
        setAlpha(0f)
    }

    private fun setAlpha(alpha: Float) {
        // Turns a 0..1 fraction into a black color's alpha, e.g. 0.5 gives argb(127, 0, 0, 0)
        // because toInt truncates 127.5, and scales the list by the same fraction.
        root.setPosition(Color.argb((alpha * 255).toInt(), 0, 0, 0))
        list.setScale(alpha)
    }

    /**
     * While the full player reports ready, enterFullscreen, bindPlayParam, exitFullscreen and
     * toggleLoading return without doing anything.
     */
    private fun isFullPlaying() = full.isReady()

    override fun enterFullscreen(mediable: VideoContent, ratio: Float) {
        if (isFullPlaying()) {
            return
        }
        // Granted permission opens the SMALL mode and tracks the tap; denial hands the host
        // context to the share handler with a permission-dialog tag.
        PermissionUtil.checkOverlayPermission(object : ActionCallback<Boolean> {

            override fun call(result: Boolean) {
                onOverlayPermission(result)
            }

            fun onOverlayPermission(result: Boolean) {
                if (result) {
                    bindPlayParam(VideoPlayParam(
                            mediable,
                            ratio,
                            VideoListParam.ScreenMode.SMALL
                    ))
                    VideoHandlerRegistry.trackHandler.trackEvent("video_list_button")
                } else {
                    VideoHandlerRegistry.shareHandler.shareVideo(root.getHostContext(), "show_window_permission_dialog", null)
                }
            }

        })
    }

    override fun bindPlayParam(info: VideoPlayParam) {
        if (isFullPlaying()) {
            return
        }
        // Raises visible, shows the host video, deactivates root and resets the list before its
        // bounds are read as the start rect.
        prepareFull()
        full.setMediable(info.mediable)
        val bounds = this.list.getBounds()
        // SMALL stays in the mini player and fades with progress; any other mode resets alpha to 0
        // and sets playback flags when the animation ends.
        val isSmall = info.mode == VideoListParam.ScreenMode.SMALL
        list.setOverlayVisible(false)
        val paramsBuilder = VideoTransitionParams.Builder()
                .setRatio(info.ratio)
                .setRects(bounds, MiniPlayerController.rectForMode(info.mode, info.ratio))
                .setCovers(false, isSmall)
                .addEndListener {
                    list.setOverlayVisible(true)
                    if (!isSmall) {
                        exitFull(info.isAutoPlay)
                    }
                }
        if (isSmall) {
            paramsBuilder.addUpdateListener {
                // Progress p gives alpha 1 - p, so 0.25 leaves the color alpha and list scale at
                // 0.75.
                setAlpha(1 - it)
            }
        }
        full.bindVideoItemMode(paramsBuilder, info.mode)
    }

    private fun prepareFull() {
        setVisible(true)
        root.showVideo()
        root.setActive(false)
        list.reset()
    }

    private fun exitFull(autoPlay: Boolean) {
        setAlpha(0f)
        // The first flag is true here and false in restoreList; autoPlay comes from the play
        // param.
        full.setPlaybackFlags(true, autoPlay)
    }

    override fun exitFullscreen() {
        if (isFullPlaying()) {
            return
        }
        // Animates back only while the list overlay is shown; otherwise the call does nothing.
        if (list.isOverlayShown) {
            // Clears visible, sets alpha 1 and hides the overlay before the player animates to the
            // list bounds; resetState runs only after that animation ends.
            restoreList()
            full.bindVideoItemBounds(VideoTransitionParams.Builder()
                    .addEndListener {
                        resetState()
                    },
                    list.getBounds()
            )
        }
    }

    private fun restoreList() {
        setVisible(false)
        setAlpha(1f)
        full.setPlaybackFlags(false, false)
        list.setOverlayVisible(false)
    }

    private fun resetState() {
        full.pause()
        list.setEnabled(true)
        root.showVideo()
        root.setActive(true)
        list.setOverlayVisible(true)
    }

    override fun playWithCallback(listParam: VideoListParam, canPlay: Boolean, post: (runnable: Function0<Unit>) -> Unit) {
        // Closing fullscreen is deferred into the posted task on the animated path but runs at
        // once on the fallback path.
        val closeFull: () -> Unit = { CloseFullNotifier.invokeCloseFull() }
        val finishPlay: () -> Unit = {
            setAlpha(1f)
            this.list.setEnabled(true)
            this.list.animateOut()
        }
        // The animation needs play allowed, animations enabled, fullscreen support, a positive
        // aspect ratio and a start rect; failing any of these finishes immediately.
        if (canPlay && !TransitionAnimator.isDisabled() && VideoUtils.isFullscreenSupported()) {
            val aspectRatio = listParam.aspectRatio
            val startRect = listParam.rect
            if (aspectRatio > 0 && startRect != null) {
                val runnable: () -> Unit = {
                    closeFull.invoke()
                    this.full.setMediable(listParam.currentMessage)
                    this.list.setOverlayVisible(false)
                    val builder = VideoTransitionParams.Builder()
                            .setRatio(aspectRatio)
                            .setRects(startRect, this.list.getBounds())
                            .setCovers(true, false)
                            .addUpdateListener { f ->
                                setAlpha(f)
                            }
                            .addEndListener {
                                // When the entry animation ends, the player pauses and the list
                                // returns to alpha 1, is enabled and animates out.
                                this.list.setOverlayVisible(true)
                                this.full.pause()
                                finishPlay.invoke()
                            }
                    this.full.bindVideoItem(builder)
                }
                post.invoke(runnable)
                return
            }
        }
        closeFull.invoke()
        finishPlay.invoke()
    }

    override fun toggleLoading(canPlay: Boolean, finish: (integer: Boolean) -> Unit) {
        if (isFullPlaying()) {
            return
        }
        // The list is reset even when no animation follows.
        list.reset()
        if (canPlay && !TransitionAnimator.isDisabled() && VideoUtils.isFullscreenSupported()) {
            val currentView = VideoPlayerManager.getInstance().getCurrentView()
            // Animates only if the current view's unwrapped context is, by identity, the tracker's
            // secondTopActivity.
            if (currentView != null && ContextUtils.unwrapContext(currentView.getContainer().getView().getContext())
                    === ActivityTracker.instance.secondTopActivity) {
                val end = currentView.curRect
                if (DisplayUtil.isRectVisible(end)) {
                    this.list.getStartPosition()?.let { param ->
                        if (param.offset > 0) {
                            this.full.setMediable(param.mediable)
                            val builder = VideoTransitionParams.Builder()
                                    .setRatio(param.offset)
                                    .setRects(this.list.getBounds(), end)
                                    .setCovers(false, true)
                                    .addUpdateListener { p ->
                                        setAlpha(1 - p)
                                    }
                                    .addEndListener {
                                        this.full.pause()
                                        // The animated path reports false; every fallback reaches
                                        // the call below with true.
                                        finish.invoke(false)
                                    }
                            this.full.bindVideoItem(builder)
                            return
                        }
                    }
                }
            }
        }
        finish.invoke(true)
    }
}
