package com.weltatix.jike.video.ui.list.contract

import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.video.model.VideoListParam

/**
 * fullscreen control
 */
interface VideoFullscreenController : VideoHost {
    /**
     * get current mode : fullscreen or not
     */
    val isFullscreen: Boolean
    /**
     * enter fulllscreen
     */
    fun enterFullscreen(videoItem: VideoContent, position: Float)
    /**
     * exit fulllscreen
     */
    fun exitFullscreen()
    /**
     * set loading video status
     */
    fun toggleLoading(state: Boolean, then: (loading: Boolean) -> Unit)
    /**
     * set play video status
     */
    fun playWithCallback(param: VideoListParam, startPlay: Boolean, callback: (() -> Unit) -> Unit)
    /**
     * bind video play params
     */
    fun bindPlayParam(playParam: VideoPlayParam)
}
