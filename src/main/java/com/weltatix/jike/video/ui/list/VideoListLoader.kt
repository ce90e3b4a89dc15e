/*
 * Holds the message list for a video list screen. parseIntent seeds it from the intent's
 * VideoListParam, and loadPage appends each page fetched through the pageLoader callback.
 * parseIntent must succeed before loadPage, because loadPage writes to the lateinit listParam. The
 * seeded first message and each loaded message carry their like count as a read extra param.
 */
package com.weltatix.jike.video.ui.list

import android.content.Intent
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.response.message.MessageListResponse
import com.weltatix.jike.video.model.VideoListParam
import com.weltatix.jike.video.ui.list.contract.VideoListSource
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class VideoListLoader : VideoListSource {

    override lateinit var listParam: VideoListParam
        private set
    override var isHasMore: Boolean = false
    override var nextDelay = 0
    override val messages = arrayListOf<Message>()

    /**
     * Builds the observable for the page after the given last id; while it is null, loadPage
     * returns an empty observable.
     */
    var pageLoader: ((lastId: Any?) -> Observable<MessageListResponse>)? = null

    /**
     * Sets the attachment as soon as it is called, before any subscription; the doOnNext steps
     * append a page to messages before downstream subscribers receive it.
     */
    override fun loadPage(lastId: Any?): Observable<MessageListResponse> {
        listParam.attachment = lastId
        return pageLoader
                ?.invoke(lastId)
                ?.doOnNext(Consumer { addResponse(it) })
                ?.doOnNext(LikeCountMarker)
                ?: Observable.empty()
    }

    override fun parseIntent(intent: Intent, sourcePageName: String, currentPageName: String): Boolean {
        // delay
        nextDelay = intent.getStringExtra("nextDelay")?.toInt() ?: 3

        // param
        val param = intent.getParcelableExtra<VideoListParam>("video_list_param")
        if (param != null) {
            val message = param.firstMessage
            message.setPageName(sourcePageName, currentPageName)
            message.setEventBundle(param.getExtras())
            message.addReadExtraParam(mapOf("content_liked_count" to message.likeCount))
            listParam = param
            messages.addAll(param.messages)
        }
        // When the extra is missing, listParam is left uninitialized and false is returned.
        return param != null
    }

    private fun addResponse(response: MessageListResponse) {
        messages.addAll(response.data)
    }

    /**
     * add like count params
     */
    private object LikeCountMarker : Consumer<MessageListResponse> {
        override fun accept(response: MessageListResponse) {
            response.data.forEach { it.addReadExtraParam(mapOf("content_liked_count" to it.likeCount)) }
        }
    }

}
