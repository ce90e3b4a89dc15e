/*
 * Lazily created shared manager that decides which AutoPlayTarget may play. requestPlay starts a
 * view only when it is not pinned, no VideoViewHost is recorded and VideoStatusManager reports
 * idle. Otherwise the view waits in pendingViews. When only the idle check fails, this manager
 * subscribes, so onVideoReleased can broadcast false through ScreenStateNotifier. updatePinned
 * locks or unlocks a view and releases it if it is the one playing.
 */
package com.weltatix.jike.video.ui

import android.content.Context
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.video.VideoHandlerRegistry
import com.weltatix.jike.video.model.VideoViewHost
import com.weltatix.jike.video.player.VideoStatusManager

/**
 * 视频的播放管理器
 */
class VideoPlayerManager : VideoStatusManager.Listener {
    companion object {
        private var instance: VideoPlayerManager? = null

        /**
         * Not synchronized; the first call creates the instance and nothing here clears it.
         */
        fun getInstance(): VideoPlayerManager = instance ?: VideoPlayerManager().also { instance = it }
    }

    /** 当前正在播放的视频 data */
    private var currentPlayer: VideoViewHost? = null

    /** 当前正在播放的的控件对象 */
    private var currentView: AutoPlayTarget? = null

    /** 当前视频所在的实体 */
    private var currentHost: VideoContent? = null

    /**
     * Re-entry guard for requestPlay; each path that sets it resets it before returning.
     */
    private var busy = false

    private val pinnedViews = hashSetOf<AutoPlayTarget>()
    private val pendingViews = hashSetOf<AutoPlayTarget>()

    fun getCurrentView() = currentView

    /**
     * 切换当前播放的 view 和所在的实体
     */
    fun setCurrentView(view: AutoPlayTarget, host: VideoContent) {
        currentView?.setActive(false)
        view.setActive(true)
        currentView = view
        currentHost = host
    }

    /**
     * 释放当前的 view
     */
    fun release(keepPlaying: Boolean, autoStop: Boolean) {
        // keepPlaying only decides whether the old view is deactivated; autoStop also forgets the
        // entity, so requestPlay stops re-attaching views for it.
        if (keepPlaying) {
            currentView?.setActive(false)
        }
        currentView = null
        if (autoStop) {
            currentHost = null
        }
    }

    fun isCurrentView(view: VideoView) = (currentView === view)

    /**
     * 申请新的播放器开始播放视频
     */
    fun requestPlay(view: AutoPlayTarget, host: VideoContent): Boolean {
        if (busy) {
            return false
        }
        busy = true
        // Re-attaches a view of the same entity when none is current, e.g. after release(autoStop
        // = false) cleared only the view.
        if (host == currentHost && currentView == null) {
            currentView = view
            view.setActive(true)
        }
        // 已经被锁定为停止状态, 不做任何事情
        if (pinnedViews.contains(view)) {
            busy = false
            return false
        }
        // 播放中的屏幕, 加入到请求队列中
        if (currentPlayer != null) {
            // Only other views are queued; the playing view is not.
            if (currentPlayer!!.view !== view) {
                pendingViews.add(view)
            }
            busy = false
            return false
        }
        val videoEventBus = VideoStatusManager.instance
        // Subscribes for onVideoReleased; the subscription is cleared when this manager starts its
        // own playback below.
        if (!videoEventBus.isIdle()) {
            // 当前有其他的 view 占据 play 状态, 通知稍后播放, 并加入到队列
            videoEventBus.setListener(this)
            pendingViews.add(view)
            busy = false
            return false
        }
        pendingViews.remove(view)
        currentPlayer = VideoViewHost(view, host)
        videoEventBus.setListener(null)
        // The target must also be a VideoView for this cast to succeed.
        videoEventBus.play(host, view as VideoView)
        busy = false
        return true
    }

    fun updatePinned(view: AutoPlayTarget, pinned: Boolean): Boolean {
        pendingViews.remove(view)
        if (pinned) {
            pinnedViews.add(view)
        } else {
            pinnedViews.remove(view)
        }
        var shouldNotifyVisibility = false
        if (currentPlayer?.view === view) {
            currentPlayer = null
            VideoStatusManager.instance.release(view as VideoView)
            shouldNotifyVisibility = true
        }
        if (shouldNotifyVisibility) {
            ScreenStateNotifier.notifyChanged(false)
        }
        // True in every case: either another view holds the player or the matching one was just
        // cleared.
        return (currentPlayer?.view !== view)
    }

    override fun onVideoReleased() {
        ScreenStateNotifier.notifyChanged(false)
    }

    fun hasPendingInContext(context: Context): Boolean {
        pendingViews.forEach {
            if (ContextUtils.isSameContext(context, it.getContainer().getView().context)) {
                return true
            }
        }
        return false
    }

    fun isPlayingHost(host: VideoContent): Boolean {
        if (currentPlayer?.host == host) {
            return true
        }
        // Also true for any content the registered mediable handler can play, even with nothing
        // playing.
        if (VideoHandlerRegistry.mediableHandler.canPlayMediable(host)) {
            return true
        }
        return false
    }

    fun getContentPreview(): String {
        return currentPlayer?.let {
            it.host.content.let { content ->
                val length = Math.min(content.length, 10)
                content.substring(0, length)
            }
        } ?: "none"
    }
}
