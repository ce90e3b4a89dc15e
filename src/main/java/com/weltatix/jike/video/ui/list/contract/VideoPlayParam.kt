/*
 * Bundles the video content, ratio, screen mode and an auto-play flag that defaults to false.
 */
package com.weltatix.jike.video.ui.list.contract

import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.video.model.VideoListParam

class VideoPlayParam(
        val mediable: VideoContent,
        val ratio: Float,
        val mode: VideoListParam.ScreenMode,
        val isAutoPlay: Boolean = false)
