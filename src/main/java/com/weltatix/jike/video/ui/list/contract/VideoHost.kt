package com.weltatix.jike.video.ui.list.contract

/**
 * base video host
 */
interface VideoHost {
    /**
     * release video host
     */
    fun release()
}
