/*
 * Auto-plays video in a feed list once scrolling leaves exactly one item filling the viewport. The
 * scroll listener and startPlayback both go through findHolder, which resolves the visible
 * VideoListViewHolder, starts it through VideoStatusManager, may preload the next item and records
 * it as currentHolder with a detach subscription that releases it. Until startPlayback sets
 * started, the scroll path only records positions and plays nothing; stopPlayback clears the flag
 * and releases. The companion's currentMediable is shared by every instance, so other code can ask
 * isCurrent about whatever any player marked last.
 */
package com.weltatix.jike.business.video.ui

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.video.VideoUtils
import com.weltatix.jike.video.player.VideoStatusManager
import com.weltatix.jike.video.ui.widget.VideoStatusCallback
import com.weltatix.jike.view.LoadMoreRecyclerView
import io.reactivex.disposables.Disposable

class VideoFeedAutoPlayer(private val rv: LoadMoreRecyclerView<Message>) : VideoStatusCallback {

    private var currentHolder: VideoListViewHolder? = null
    private var subscription: Disposable? = null
    private var started: Boolean = false
    private var playingHolder: VideoListViewHolder? = null

    init {
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Dedups onScrolled: while the same single item stays on screen, only the first
            // callback does any work.
            private var lastPosition = RecyclerView.NO_POSITION

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = rv.linearLayoutManager
                val firstIndex = layoutManager.findFirstVisibleItemPosition()

                val lastIndex = layoutManager.findLastVisibleItemPosition()
                // React only once a single item fills the viewport
                if (firstIndex == lastIndex && lastPosition != firstIndex) {
                    lastPosition = firstIndex
                    // The position is stored before this check, so an item that settled while
                    // stopped is not picked up by scrolling after a start.
                    if (!started) {
                        return
                    }
                    val holder = getCurrentVisibleHolder()
                    // playingHolder is tracked apart from currentHolder, so switching items pauses
                    // the previous one here.
                    if (holder != null && playingHolder != holder) {
                        playingHolder?.pause()
                        playingHolder = holder
                    }
                    // findHolder always runs and starts playback; takeIf only skips showPlaying
                    // when the list has a single item.
                    findHolder { if (VideoUtils.isVideoEnabledForPlayer()) currentMediable = it }
                            .takeIf { layoutManager.itemCount > 1 }
                            ?.showPlaying()
                }
            }
        })
    }

    fun getCurrentVisibleHolder(): VideoListViewHolder? {
        val layoutManager = rv.linearLayoutManager
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        // Null when the first visible position has no laid-out view.
        val view = layoutManager.findViewByPosition(firstVisibleItem) ?: return null
        // Only composite cards whose inner holder is a VideoListViewHolder count; any other card
        // gives null.
        return (rv.findContainingViewHolder(view) as? CompositeCardViewHolder)?.innerViewHolder as? VideoListViewHolder
    }

    /**
     * Returns the visible holder after starting it, or null with no side effects when there is no
     * holder, it has no data, or its view is detached.
     */
    private fun findHolder(block: ((VideoContent) -> Unit)?): VideoListViewHolder? {
        val holder = getCurrentVisibleHolder()
        if (holder?.hasData() != true) {
            return null
        }
        if (!ViewCompat.isAttachedToWindow(holder.itemView)) {
            return null
        }
        val mediable = holder.data
        val player = holder.videoPlayer
        block?.invoke(mediable)
        VideoStatusManager.instance.play(mediable, player)
        // Preloads the next data item: if the first completely visible position maps to data index
        // 4, item 5 is preloaded; getOrNull yields nothing when 4 is the last one.
        if (VideoUtils.isRotateSupported()) {
            val adapter = rv.adapter
            val dataPosition = rv.linearLayoutManager.findFirstCompletelyVisibleItemPosition()
            val nextData = adapter.items.getOrNull(adapter.toDataIndex(dataPosition) + 1)
            nextData?.let { VideoStatusManager.instance.preload(it) }
        }
        // A new holder first has the old holder's state set and its subscription disposed; the
        // same holder again keeps its existing subscription.
        if (currentHolder !== holder) {
            stopHolderPlayback(true)
            currentHolder = holder
            // Release playback once the holder's view is detached
            subscription = RxView.detaches(holder.itemView)
                    .filter { holder === currentHolder }
                    .subscribe {
                        releaseHolder(true)
                    }
        }
        return holder
    }

    /**
     * True when a neighbouring data item exists in the given direction; with 10 items and first
     * index 9, direction 1 gives 10 < 10, false. Zero, or video disabled, gives false.
     */
    override fun handleState(direction: Int): Boolean {
        if (!VideoUtils.isVideoEnabledForPlayer()) {
            return false
        }
        val adapter = rv.adapter
        val firstIndex = adapter.toDataIndex(rv.linearLayoutManager.findFirstVisibleItemPosition())
        return when {
            direction > 0 -> firstIndex + 1 < adapter.dataCount()
            direction < 0 -> firstIndex - 1 >= 0
            else -> return false
        }
    }

    override fun onStateChanged(direction: Int) {
        if (handleState(direction)) {
            val adapter = rv.adapter
            // Converts the neighbouring data index back into an adapter position through
            // getItemSpan before scrolling.
            rv.scrollToPosition(adapter.getItemSpan(adapter.toDataIndex(rv.linearLayoutManager.findFirstVisibleItemPosition()) + if (direction > 0) 1 else -1))
        }
    }

    override val debugName: String get() {
        return if (handleState(1))
            rv.adapter.getItem(rv.linearLayoutManager.findFirstVisibleItemPosition() + 1).content
        else
            ""
    }

    /**
     * Marks scrolling as active, but plays the visible item now only when forced, already playing,
     * or video is enabled.
     */
    fun startPlayback(force: Boolean) {
        started = true
        if (force || isVideoPlaying() || VideoUtils.isVideoEnabledForPlayer()) {
            findHolder { if (VideoUtils.isVideoEnabledForPlayer()) currentMediable = it }
                    ?.showPlaying()
        }
    }

    fun stopPlayback() {
        started = false
        releaseHolder(false)
    }

    private fun isVideoPlaying(): Boolean {
        return getCurrentVisibleHolder()?.run { VideoStatusManager.instance.isPlaying(data) } ?: false
    }

    /**
     * No-op without a current holder; otherwise clears the shared currentMediable as well.
     */
    private fun releaseHolder(pauseOnly: Boolean) {
        currentHolder?.also {
            stopHolderPlayback(pauseOnly)
            VideoStatusManager.instance.release(it.videoPlayer)
            currentHolder = null
            currentMediable = null
        }
    }

    private fun stopHolderPlayback(pauseOnly: Boolean) {
        currentHolder?.setPlaying(pauseOnly)
        subscription?.dispose()
        subscription = null
    }

    /**
     * Replays the visible item without marking it as currentMediable.
     */
    fun playCurrent() {
        findHolder(null)
    }

    companion object PlayingMediableChecker {
        private var currentMediable: VideoContent? = null

        fun isCurrent(mediable: VideoContent): Boolean {
            // False whenever nothing is marked current; otherwise compares with equals.
            return currentMediable != null && currentMediable == mediable
        }
    }
}
