package com.weltatix.jike.business.media

/**
 * Settings of the media player's notification.
 */
object MediaConfig {

    /**
     * The media notification offers a close action, which stops the playback.
     */
    val isCloseEnabled: Boolean
        get() = true
}
