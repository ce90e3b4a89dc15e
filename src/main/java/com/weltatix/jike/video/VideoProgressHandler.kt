/*
 * Reads per-content playback position as an Observable, stores it with setPlayProgress, and looks
 * up VideoUrl triggers by a type string.
 */
package com.weltatix.jike.video

import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.player.model.VideoUrl
import io.reactivex.Observable

interface VideoProgressHandler {
    fun getPlayProgress(mediable: VideoContent): Observable<Long>
    fun setPlayProgress(mediable: VideoContent, progress: Long)
    fun getPlayTriggers(mediable: VideoContent, triggerType: String): Observable<VideoUrl>
}
