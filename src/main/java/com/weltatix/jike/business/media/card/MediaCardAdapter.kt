/*
 * Feeds a RecyclerView of media cards and keeps their play controls in step with playback without
 * full rebinds. Once attached, it listens on two channels. MediaManager progress callbacks reach
 * only the first card. EventBus events also arrive: a MediaSession updates the matching card's
 * state, and a CardIndex removes a card. The MediaManager and MediaSession paths call
 * notifyItemChanged with a PlaybackPayload, and the payload-aware bind merges these payloads and
 * hands them to MediaCardViewHolder.applyPlayState. Registration made on attach is undone only by
 * calling unregister.
 */
package com.weltatix.jike.business.media.card

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.media.MediaManager
import com.weltatix.jike.business.media.card.index.CardIndex
import com.weltatix.jike.business.media.domain.MediaCard
import com.weltatix.jike.business.media.domain.MediaContext
import com.weltatix.jike.business.media.domain.MediaPlaybackProgress
import com.weltatix.jike.business.media.MediaListenerAdapter
import com.weltatix.jike.business.media.session.MediaContextHolder
import com.weltatix.jike.business.media.session.MediaSession
import com.weltatix.jike.business.media.session.MediaSession.PlayState
import com.weltatix.jike.data.server.meta.Audio
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

/**
 * 音乐卡片 adapter
 */
class MediaCardAdapter : RecyclerView.Adapter<MediaCardViewHolder>() {
    /**
     * Backing list; items exposes it read-only, and getItemCount reads its size.
     */
    private val _items: MutableList<MediaCard> = mutableListOf()
    val items: List<MediaCard>
        get() = _items
    private val mediaPlayer = MediaManager.getInstance()
    /**
     * Compares the playing audio with the first card's audio only, so cards further down never
     * receive progress updates.
     */
    private val mediaTimeListener = object : MediaListenerAdapter() {

        override fun onProgress(media: MediaContext, time: MediaPlaybackProgress) {
            val audio: Audio = media.audio
            if (_items.isNotEmpty() && audio == _items[0].audio) {
                val payload = PlaybackPayload().apply {
                    progress = time.progress
                }
                notifyItemChanged(0, payload)
            }
        }

    }

    /**
     * Replaces the contents in place, so items keeps referring to the same list; no notify call is
     * made here.
     */
    fun setItems(list: List<MediaCard>) {
        _items.replace(list)
    }

    /**
     * Starts both the EventBus subscription and the progress listener; unregister is the matching
     * teardown.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        EventBusHelper.register(this)
        mediaPlayer.addListener(mediaTimeListener)
    }

    fun unregister() {
        EventBusHelper.unregister(this)
        mediaPlayer.removeListener(mediaTimeListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaCardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_media_card, parent, false)
        return MediaCardViewHolder(view)
    }

    override fun onBindViewHolder(holder: MediaCardViewHolder, position: Int) {
        val item = _items[position]
        holder.setMediaCard(item)
        holder.bind(item, position)
    }

    override fun onBindViewHolder(holder: MediaCardViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payload this falls back to a full bind; with payloads all of them are merged
        // and applied together.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Other payload types are ignored. Fields are merged in order, so later non-null
            // values win: a state-only payload followed by a progress-only payload yields both.
            val playbackPayloads = payloads.filterIsInstance<PlaybackPayload>()
            if (playbackPayloads.isNotEmpty()) {
                val payload = PlaybackPayload()
                for (p in playbackPayloads) {
                    p.state?.let { payload.state = it }
                    p.progress?.let { payload.progress = it }
                }
                // Refreshes the holder's card before the partial update, because the holder's
                // click handler reads that card.
                holder.setMediaCard(_items[position])
                holder.applyPlayState(payload)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    @Subscribe
    fun onEvent(event: MediaSession) {
        // Only the first card whose mediaParam equals the session's mediable is updated; the loop
        // returns after it.
        for (i in _items.indices) {
            if (_items[i].mediaParam == event.mediable) {
                val payload = PlaybackPayload()
                payload.state = event.state
                notifyItemChanged(i, payload)
                return
            }
        }
    }

    @Subscribe
    fun onEvent(event: CardIndex) {
        // Indexes that are negative, or at or past the size, are ignored.
        if (event.index >= _items.size || event.index < 0) {
            return
        }
        _items.removeAt(event.index)
        notifyDataSetChanged()
        // If the new first card has a mediaParam that is not already current and has audio, a
        // MediaContextHolder is posted for it, the same event that a tap on the card's picture
        // posts.
        if (_items.isNotEmpty()) {
            val item = _items[0]
            item.mediaParam
                    ?.takeIf { !mediaPlayer.isCurrent(it) }
                    ?.let { paramable ->
                        val audio = item.audio
                        if (audio != null) {
                            EventBusHelper.post(MediaContextHolder(MediaContext(audio, paramable)))
                        }
                    }
        }
    }

    /**
     * Partial-bind payload; a null field means nothing changes for that aspect.
     */
    class PlaybackPayload {
        var state: PlayState? = null
        var progress: Float? = null
    }
}
