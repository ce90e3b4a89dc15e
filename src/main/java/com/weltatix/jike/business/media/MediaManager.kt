package com.weltatix.jike.business.media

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
}
