/*
 * Routes video views to players: each content key, or local file path, maps to one presenter. play
 * finds or makes that presenter, then attach moves the view to it, detaching the view from every
 * other presenter, and starts a load only for a presenter that has nothing yet. release undoes the
 * attachment and tells the listener once every presenter is detached. current is the presenter
 * attached last and serves retry and currentVideoId. preload fetches a content's URL early through
 * the same cached factory that play uses later.
 */
package com.weltatix.jike.video.player

import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.player.MediaSourceLoader
import com.weltatix.jike.video.player.url.LocalUrlFactory
import com.weltatix.jike.video.player.url.MediaUrlFactory
import com.weltatix.jike.video.ui.VideoView
import io.reactivex.disposables.Disposable

/**
 * Keeps one presenter (a player and the URL of its content) per content, and gives each video
 * view to the presenter of the content it shows; a view belongs to one presenter at a time. The
 * URLs live in an [LruUrlCache], so a content shown again starts from its known URL.
 */
class VideoStatusManager private constructor() {

    interface Listener {
        /** The video of a view that held playback was released; waiting views may play now. */
        fun onVideoReleased()
    }

    /**
     * Insertion order is kept, so the filter in add meets the oldest presenters first.
     */
    private val presenters = LinkedHashMap<String, BasePresenter>()
    private val urlCache: UrlCache = LruUrlCache()
    private var current: BasePresenter? = null
    private var listener: Listener? = null
    /**
     * Only one preload runs at a time; starting a new one disposes the last.
     */
    private var preloading: Disposable? = null

    /**
     * Shows [content] in [view]: the content's presenter (made on first use, then loading the URL)
     * takes the view from any other presenter and plays into it.
     */
    fun play(content: VideoContent, view: VideoView) {
        val key = content.buildKey()
        // A new presenter gets the content's cached URL factory, so a URL that was preloaded is
        // reused.
        attach(presenters[key] ?: MediaPresenter(mediaUrlFactory(content, key)).also { add(key, it) }, view)
    }

    /** Shows the video file at [videoPath] in [view]. */
    fun play(videoPath: String, view: VideoView) {
        attach(presenters[videoPath] ?: LocalPresenter(LocalUrlFactory(videoPath)).also { add(videoPath, it) }, view)
    }

    private fun add(key: String, presenter: BasePresenter) {
        presenters[key] = presenter
        // Presenters whose view is gone are let go beyond three, oldest first.
        val idle = presenters.entries.filter { it.value !== presenter && it.value.videoView == null }
        idle.take((presenters.size - MAX_PRESENTERS).coerceAtLeast(0)).forEach {
            presenters.remove(it.key)
            it.value.destroy()
        }
    }

    private fun attach(presenter: BasePresenter, view: VideoView) {
        // This is worked out before the detach below changes any view: only a presenter with no
        // view, no URL and not current loads, while one that already has a URL is only reattached.
        val fresh = presenter.videoView == null && presenter.urlFactory.getVideoUrl() == null && presenter !== current
        // Detaching the view from every other presenter keeps each view owned by one presenter.
        presenters.values.filter { it !== presenter }.forEach { it.detachView(view) }
        current = presenter
        presenter.attachView(view)
        if (fresh) {
            presenter.load(view.getTriggerType())
        }
    }

    private fun mediaUrlFactory(content: VideoContent, key: String): MediaUrlFactory {
        // A cached entry of another UrlFactory type is replaced by a new MediaUrlFactory.
        return (urlCache[key] as? MediaUrlFactory) ?: MediaUrlFactory(content).also { urlCache.put(key, it) }
    }

    /** Takes [view] from its presenter; waiting views are told when no view holds playback. */
    fun release(view: VideoView) {
        presenters.values.forEach { it.detachView(view) }
        // current is dropped only when its own view is gone.
        if (current?.videoView == null) {
            current = null
        }
        if (isIdle()) {
            listener?.onVideoReleased()
        }
    }

    /** Loads the URL of [content] and the start of its video ahead of showing it. */
    fun preload(content: VideoContent) {
        val key = content.buildKey()
        val factory = mediaUrlFactory(content, key)
        // Nothing is preloaded when the URL is already known or a presenter already exists, since
        // that presenter loads the URL itself.
        if (factory.getVideoUrl() != null || presenters.containsKey(key)) {
            return
        }
        preloading?.dispose()
        // Errors are dropped by the empty error handler, and each loaded URL is passed to
        // MediaSourceLoader.cacheVideo.
        preloading = factory.loadUrl("auto")
                .doOnNext { MediaSourceLoader.cacheVideo(it) }
                .subscribe({}, {})
    }

    /** The first content of a video list: it is loaded ahead, to turn to full screen quickly. */
    fun setRotatableContent(content: VideoContent) {
        preload(content)
    }

    /** True while [content] is shown in a view. */
    fun isPlaying(content: VideoContent): Boolean = presenters[content.buildKey()]?.videoView != null

    /** The key of the content shown last, or null. */
    fun currentVideoId(): String? = current?.getContentKey()

    /** Loads the current content's video again (after an error). */
    fun retry() {
        // The view's own trigger type is sent, or "user" when there is no view.
        current?.let { it.load(it.videoView?.getTriggerType() ?: "user") }
    }

    /**
     * True when no view other than an auto-play one holds a video, so auto-play may take over.
     */
    fun isIdle(): Boolean = presenters.values.all { it.isViewDetached() }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    companion object {
        /**
         * The map size above which idle presenters are destroyed in add.
         */
        private const val MAX_PRESENTERS = 3

        @JvmStatic
        val instance: VideoStatusManager by lazy { VideoStatusManager() }
    }
}
