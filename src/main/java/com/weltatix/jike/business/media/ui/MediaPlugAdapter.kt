/*
 * RecyclerView adapter that lists the media playlist taken from MediaStatistics and highlights the
 * entry that is currently playing. The current entry is held as a MediaContext, with emptyContext
 * meaning none, and its row is found again by indexOf each time it is needed. Removing a row and
 * skipping tracks change the list, then post a MediaContextHolder on the event bus or call
 * onEmptyListener when nothing is left. restorePlaylist picks the list source depending on radio
 * mode, and reset drops the highlight.
 */
package com.weltatix.jike.business.media.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.media.MediaManager
import com.weltatix.jike.business.media.MediaStatistics
import com.weltatix.jike.business.media.domain.MediaContext
import com.weltatix.jike.business.media.domain.MediaParam
import com.weltatix.jike.business.media.session.MediaContextHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.data.server.meta.Audio
import com.weltatix.jike.global.bus.EventBusHelper

class MediaPlugAdapter : RecyclerView.Adapter<MediaPlugViewHolder>() {
    companion object {
        /**
         * Sentinel meaning no entry is current; skipTrack and setPlaying compare against it with
         * ==.
         */
        private val emptyContext = MediaContext(Audio(), MediaParam("", ""))
    }

    private val tag = "MediaPlugin"

    /**
     * Starts as MediaStatistics.recentContexts. Removals, inserts and clears on it happen in
     * place.
     */
    var playlist = MediaStatistics.recentContexts
        private set

    /**
     * Returns -1 when the current context is not in the list, as with emptyContext, so no row is
     * then highlighted.
     */
    val currentIndex
        get() = playlist.indexOf(currentContext)

    val isSingleTrack: Boolean
        get() = playlist.size == 1

    var onItemClickListener: ((MediaContext) -> Unit)? = null
    var onEmptyListener: (() -> Unit)? = null

    /**
     * Taken from MediaManager's current context at construction, or emptyContext when there is
     * none.
     */
    private var currentContext: MediaContext = MediaManager.getInstance().mediaContext ?: emptyContext

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaPlugViewHolder = MediaPlugViewHolder(parent)

    override fun onBindViewHolder(holder: MediaPlugViewHolder, position: Int) = holder.bindItem(position)

    override fun getItemCount() = playlist.size

    private fun MediaPlugViewHolder.bindItem(position: Int) {
        val item = playlist[position]
        // A row counts as playing when its bound position equals the current index.
        val isPlaying = currentIndex == position

        Logger.forTag(tag).debug("onBindView: ${item.audio.title} isPlaying:[$isPlaying] current:[${currentContext.audio.title}]")

        bind(item, isPlaying)
        // The click handler keeps the item and isPlaying from this bind. The removal itself then
        // finds the item's present index with indexOf.
        viewCloseExpand.clicks()
                .subscribe {
                    Logger.forTag(tag).debug("onRemove: ${item.audio.title} bindPos:[$position] dataPos:[${playlist.indexOf(item)}]")
                    // If the removed row was the playing one, the track that takes its place is
                    // posted so playback moves on. Removing a non-playing row only changes the
                    // list.
                    val nextMedia = removeAndSelectNext(item)
                    if (nextMedia != null) {
                        if (isPlaying) {
                            EventBusHelper.post(MediaContextHolder(nextMedia))
                        }
                    } else {
                        onEmptyListener?.invoke()
                    }
                    ServiceHub.statService.trackClickEvent("audioplayer", MediaStatistics.buildStatsParams("delete"))
                }
        RxView.clicks(itemView).subscribe { onItemClickListener?.invoke(item) }
    }

    /**
     * Removes the entry and returns whatever slid into its old position, or the new last entry if
     * the removed one was last. For example, with [A,B,C], removing A returns B and removing C
     * returns B.
     */
    private fun removeAndSelectNext(context: MediaContext): MediaContext? {
        val position = playlist.indexOf(context)
        playlist.remove(context)
        MediaStatistics.onPause(context)
        notifyItemRemoved(position)

        return playlist.getOrNull(position) ?: playlist.lastOrNull()
    }

    /**
     * Moves from the current entry to its neighbour. At either end it wraps around unless noLoop
     * is set, and if no track results, radio mode falls back to the first entry. For example, with
     * [A,B,C] and C current, next gives A. With noLoop it gives A only in radio mode, and
     * otherwise calls onEmptyListener. Nothing happens when no entry is current.
     */
    fun skipTrack(next: Boolean, noLoop: Boolean = false) {
        if (currentContext == emptyContext) return
        (currentIndex.let { if (next) it + 1 else it - 1 }.let { playlist.getOrNull(it) }
                ?: if (!noLoop) {
                    if (next) {
                        playlist.firstOrNull()
                    } else {
                        playlist.lastOrNull()
                    }
                } else {
                    null
                } ?: playlist.firstOrNull().takeIf { MediaStatistics.isRadio })?.let {
            // The highlight is updated before the event is posted.
            setPlaying(it, true)
            EventBusHelper.post(MediaContextHolder(it))
        } ?: onEmptyListener?.invoke()
    }

    /**
     * Ignored when media is already current or not in the playlist. Passing isPlaying false clears
     * the current highlight.
     */
    fun setPlaying(media: MediaContext, isPlaying: Boolean) {
        if (currentContext == media) return
        val mediaIndex = playlist.indexOf(media)
        if (mediaIndex < 0) return
        if (!isPlaying) {
            // The index is captured before currentContext changes, because currentIndex is derived
            // from it.
            val currentIndex = currentIndex
            currentContext = emptyContext
            notifyItemChanged(currentIndex)
        } else {
            // The old context is kept so its former row can be refreshed. Its index is -1 if it
            // was emptyContext.
            currentContext.let {
                currentContext = media
                playlist.indexOf(it).apply { notifyItemChanged(this) }
            }
            notifyItemChanged(mediaIndex)
            Logger.forTag(tag).debug("notifyPlay: ${media.audio.title} index:[${currentIndex}]")
        }
    }

    /**
     * Inserts media right after the current entry, moving it there if it is already listed. If the
     * list is full and media is new, the oldest entry is dropped first. For example, with [A,B,C]
     * and B current, addNext(A) gives [B,A,C]. With no current entry, the index is -1, so media
     * goes to position 0.
     */
    fun addNext(media: MediaContext) {
        if (currentContext == media) return

        val contains = playlist.contains(media)
        if (MediaStatistics.isFull() && !contains) {
            playlist.removeAt(0).let { MediaStatistics.onPause(it) }
        }

        if (contains) {
            playlist.remove(media)
        }
        playlist.add(currentIndex + 1, media)
        notifyDataSetChanged()
        MediaStatistics.onPlay(media)
    }

    /**
     * In radio mode the pending list is shown. Otherwise the pending list is emptied and the
     * recent list is shown. Either way the highlight is then cleared.
     */
    fun restorePlaylist() {
        playlist = if (MediaStatistics.isRadio) {
            MediaStatistics.pendingContexts
        } else {
            MediaStatistics.pendingContexts.clear()
            MediaStatistics.recentContexts
        }
        reset(false)
    }

    /**
     * With needClearPlaylist true, the list is emptied and MediaStatistics.onRecord is called. The
     * highlight is always reset and every row is redrawn.
     */
    fun reset(needClearPlaylist: Boolean) {
        if (needClearPlaylist) {
            playlist.clear()
            MediaStatistics.onRecord()
        }
        currentContext = emptyContext
        notifyDataSetChanged()
    }
}
