package com.weltatix.jike.video.player.url

import com.weltatix.jike.player.model.VideoUrl
import io.reactivex.Observable

/**
 * Gives the playable URL of one content: at once when it is known, otherwise by loading it.
 */
interface UrlFactory {

    /** The URL once it is known, else null. */
    fun getVideoUrl(): VideoUrl?

    /** Loads the URL; each loaded URL also goes to the callbacks given to [subscribe]. */
    fun loadUrl(triggerType: String): Observable<VideoUrl>

    /** Calls [callback] with each URL this factory gets, and with the known one at once. */
    fun subscribe(callback: (VideoUrl) -> Unit)

    /** Drops the URL and the callbacks; a load still running is cancelled. */
    fun release()
}
