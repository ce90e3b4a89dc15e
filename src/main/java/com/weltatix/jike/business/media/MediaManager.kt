package com.weltatix.jike.business.media

import com.weltatix.jike.core.activity.ActivityTracker

/**
 * Holds the active player, created lazily on first access without synchronization.
 */
object MediaManager {

    /**
     * 返回当前激活的音频播放器
     */
    private var instance: PlayerControl? = null

    @JvmStatic
    fun getInstance(): PlayerControl {
        return instance ?: MediaPlayerManager().apply {
            instance = this
        }
    }

    /**
     * True while a screen of the app is in the foreground.
     */
    @JvmStatic
    val isForeground: Boolean
        get() = !ActivityTracker.instance.isFirstLaunch
}
