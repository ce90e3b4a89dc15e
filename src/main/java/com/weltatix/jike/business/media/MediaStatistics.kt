/*
 * Keeps shared statistics state for media playback: recent and pending contexts, a radio flag and
 * the click source. onStop stops the player only in radio mode, then resets the radio flag, click
 * source and pending list, leaving recent contexts untouched. buildStatsParams reads the player's
 * current context and prefers a supplied click source over the stored one.
 */
package com.weltatix.jike.business.media

import com.weltatix.jike.business.media.domain.MediaContext
import com.weltatix.jike.model.room.RgAppDatabase

object MediaStatistics {
    private val mediaDao = RgAppDatabase.obtainDatabase().getMediaDao()
    val recentContexts = mutableListOf<MediaContext>()
    val pendingContexts = mutableListOf<MediaContext>()
    var isRadio = false
    var clickSource: String? = null

    fun isFull(): Boolean {
        return recentContexts.size >= 100
    }

    fun onStop() {
        if (isRadio) {
            MediaManager.getInstance().stop()
        }
        reset()
    }

    fun onPlay(media: MediaContext) {
    }

    fun onRecord() {
    }

    fun onPause(media: MediaContext) {
    }

    fun reset() {
        isRadio = false
        clickSource = null
        pendingContexts.clear()
    }

    fun buildStatsParams(customClickSource: String? = null): MutableMap<String, Any> {
        val mc = MediaManager.getInstance().mediaContext
        @Suppress("UNCHECKED_CAST")
        return mutableMapOf("type" to if (isRadio) "raido" else "normal",
                "content_id" to mc?.id,
                "click_type" to (customClickSource ?: clickSource)) as MutableMap<String, Any>
    }
}
