/*
 * Fetches a content's play URL and its saved position, keeps the last URL, and pushes each new one
 * to every subscribed callback. loadUrl does nothing until it is subscribed to, and release
 * cancels running loads and forgets the URL and the callbacks.
 */
package com.weltatix.jike.video.player.url

import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.player.model.VideoUrl
import com.weltatix.jike.video.VideoHandlerRegistry
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The URL of a content's video, asked from the server through the progress handler; it starts at
 * the position saved for the content, and the content is its position key.
 */
class MediaUrlFactory(private val content: VideoContent) : UrlFactory {

    private var videoUrl: VideoUrl? = null
    private val callbacks = mutableListOf<(VideoUrl) -> Unit>()
    private val loads = CompositeDisposable()

    fun getContentKey(): VideoContent = content

    override fun getVideoUrl(): VideoUrl? = videoUrl

    override fun loadUrl(triggerType: String): Observable<VideoUrl> {
        val handler = VideoHandlerRegistry.progressHandler
        // Each play URL gets the first saved position; a failed or empty position lookup becomes
        // 0, so the position never holds a URL back.
        return handler.getPlayTriggers(content, triggerType)
                .flatMap { url ->
                    handler.getPlayProgress(content)
                            .take(1)
                            .onErrorReturnItem(0L)
                            .defaultIfEmpty(0L)
                            .map { position ->
                                url.positionKey = content
                                url.position = position
                                url
                            }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { loads.add(it) }
                .doOnNext { url ->
                    videoUrl = url
                    // A copy is walked so a callback can subscribe another one while the list is
                    // being iterated.
                    callbacks.toList().forEach { it(url) }
                }
    }

    override fun subscribe(callback: (VideoUrl) -> Unit) {
        callbacks += callback
        // A late subscriber gets the known URL at once.
        videoUrl?.let(callback)
    }

    override fun release() {
        loads.clear()
        callbacks.clear()
        videoUrl = null
    }
}
