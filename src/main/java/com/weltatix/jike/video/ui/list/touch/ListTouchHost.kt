/*
 * Fullscreen side of the touch hand-off: reports its state and accepts targets.
 */
package com.weltatix.jike.video.ui.list.touch

import com.weltatix.jike.video.ui.list.contract.VideoPosition

interface ListTouchHost {
    val isFullscreen: Boolean;

    fun attachTarget(position: VideoPosition)
}
