/*
 * Serves a local file's URL, made once from the path, so loadUrl emits it at once and subscribe
 * calls back straight away; release has nothing to drop.
 */
package com.weltatix.jike.video.player.url

import com.weltatix.jike.player.model.VideoUrl
import io.reactivex.Observable

/**
 * The URL of a video file on the device: known from the start.
 */
class LocalUrlFactory(private val videoPath: String) : UrlFactory {

    private val videoUrl = VideoUrl.create(videoPath)

    fun getContentKey(): String = videoPath

    override fun getVideoUrl(): VideoUrl? = videoUrl

    override fun loadUrl(triggerType: String): Observable<VideoUrl> = Observable.just(videoUrl)

    override fun subscribe(callback: (VideoUrl) -> Unit) {
        callback(videoUrl)
    }

    override fun release() {
    }
}
