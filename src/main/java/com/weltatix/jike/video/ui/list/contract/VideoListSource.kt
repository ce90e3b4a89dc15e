/*
 * Contract for the list data behind the video screen. parseIntent seeds listParam and messages
 * from an intent and reports whether it succeeded, and loadPage fetches the page that follows a
 * given last id.
 */
package com.weltatix.jike.video.ui.list.contract

import android.content.Intent
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.response.message.MessageListResponse
import com.weltatix.jike.video.model.VideoListParam
import io.reactivex.Observable

/**
 * recycle list
 */
interface VideoListSource {
    val nextDelay: Int

    var isHasMore: Boolean

    val messages: MutableList<Message>

    val listParam: VideoListParam

    fun parseIntent(intent: Intent, sourcePageName: String, currentPageName: String): Boolean

    fun loadPage(lastId: Any?): Observable<MessageListResponse>
}
