/*
 * Requests a topic's tab feed as soon as it is constructed and replays the result through a
 * BehaviorSubject. A screen that subscribes later still gets the latest response. The request is
 * tied to the given activity's lifecycle, and consumers find the instance through the hosting
 * TopicActivity via get.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.content.Context
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.TopicApi
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class TopicPrefetch(activity: TopicActivity, private val topicId: String, tabType: String?, tabName: String?, extra: String?) {
    private val subject = BehaviorSubject.create<TypeNeoListResponse>()
    /**
     * A name is used only when tabType is exactly "tab" and tabName is non-null. Every other
     * combination loads "square".
     */
    val tab: String = if (tabType == "tab" && tabName != null) tabName else "square"

    companion object {
        fun get(context: Context): TopicPrefetch? {
            val activity = ContextUtils.getActivity(context)
            // This returns null when the context does not resolve to a TopicActivity.
            return (activity as? TopicActivity)?.prefetcher
        }
    }

    init {
        TopicApi.listTabFeed(tab, topicId, null, extra, null)
                .doOnSubscribe { log("prefetch start") }
                .doOnNext { log("prefetch done") }
                .doOnError { log("prefetch error") }
                .bindLifecycle(activity)
                .subscribe(subject)
    }

    private fun log(msg: String) {
        Logger.tag("TopicPrefetch").info("$msg id=$topicId tab=$tab")
    }

    fun observeFeed(): Observable<TypeNeoListResponse> {
        // hide() exposes the subject as a plain Observable, so callers can observe it but cannot
        // push values into it.
        return subject.hide()
    }
}
