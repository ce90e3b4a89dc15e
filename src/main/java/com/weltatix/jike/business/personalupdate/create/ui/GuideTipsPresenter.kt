/*
 * Fetches a draft tip for a topic from TipsApi and hands its text and duration to the showTip
 * callback, keeping at most one request subscription alive.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.model.api.TipsApi
import io.reactivex.disposables.Disposable

class GuideTipsPresenter(private val showTip: (String, Int) -> Unit) {

    private var disposable: Disposable? = null

    fun showTopicTip(topic: Topic) {
        // Cancels any earlier request first, so a late reply for a previous topic never reaches
        // showTip; Topic.NONE only cancels.
        disposable?.dispose()
        disposable = null
        if (topic != Topic.NONE) {
            disposable = TipsApi.getTopicPostDraftTip(topic.id)
                    .subscribe({
                        showTip.invoke(it.text, it.duration)
                    }, {})
        }
    }

    // The create-post presenter's name for showTopicTip.
    fun show(topic: Topic) = showTopicTip(topic)
}
