/*
 * Contract for video state listeners. priority defaults to 3 and isPlaying to false, while
 * handleState reports whether the callback takes over status display.
 */
package com.weltatix.jike.video.ui.widget

interface VideoStatusCallback {

    /**
     * 回调的优先级
     */
    val priority get() = 3

    /**
     * 解析视频状态
     */
    fun onStateChanged(state: Int)

    /**
     * 接管控制状态显示行为
     */
    fun handleState(state: Int): Boolean

    /**
     * 是否处于播放状态
     */
    val isPlaying: Boolean get() = false

    /**
     * 用于 debug
     */
    val debugName: String
}
