/*
 * Describes one video source, either a local file path or a remote url with request headers and an
 * optional cache directory, with each constructor filling only its own group. Playback state
 * (position key, position, repeat, tag) stays mutable after construction, and position starts as
 * C.TIME_UNSET until set.
 */
package com.weltatix.jike.player.model

import android.text.TextUtils
import com.google.android.exoplayer2.C
import java.io.File

class VideoUrl {

    /**
     * 视频 url
     */
    var url: String? = null
        private set
    /**
     * url 请求头
     */
    val headers: MutableMap<String, String> = HashMap()
    /**
     * 缓存目录
     */
    var cacheDir: File? = null
        private set

    /**
     * 本地视频路径
     */
    var videoPath: String? = null
        private set
    /**
     * 进度使用的 key
     */
    var positionKey: Any? = null
    /**
     * 播放进度
     */
    var position = C.TIME_UNSET
    /**
     * 是否循环播放
     */
    var repeat = false
    /**
     * 绑定的tag
     */
    var tag: Any? = null

    constructor(videoPath: String) {
        this.videoPath = videoPath
    }

    /**
     * Headers are copied into this instance's own map, so later changes to the caller's map do not
     * reach it.
     */
    constructor(url: String, headers: Map<String, String>, cacheDir: File?) {
        this.url = url
        this.headers.putAll(headers)
        this.cacheDir = cacheDir
    }

    /**
     * True for url-built instances, because their videoPath stays null.
     */
    val isVideoPathEmpty: Boolean
        get() = TextUtils.isEmpty(videoPath)

    /**
     * positionKey and tag appear as class name and hash; a null positionKey prints hash 0, while a
     * null tag prints null.
     */
    override fun toString(): String {
        return "VideoUrl(url=$url, headers=$headers, cacheDir=$cacheDir, videoPath=$videoPath, positionKey={class:${positionKey?.javaClass?.simpleName}, hash:${positionKey?.hashCode() ?: 0}}, position=$position, repeat=$repeat, tag={class:${tag?.javaClass?.simpleName}, hash:${tag?.hashCode()}})"
    }


    companion object {

        fun create(videoPath: String): VideoUrl {
            return VideoUrl(videoPath)
        }

    }
}
