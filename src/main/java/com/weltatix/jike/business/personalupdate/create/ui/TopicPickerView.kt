/*
 * Declares the topic picker. It exposes its View, streams clicks with the activity and chosen
 * Topic values, and shows one topic or a list. clicks and topicSelections only forward to the two
 * streams.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import android.view.View
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

interface TopicPickerView {

    val view: View
    fun clickObservable(): Observable<RgGenericActivity<*>>
    fun observeTopic(): Observable<Topic>

    /**
     * Accepts null or Topic.NONE to clear the shown topic.
     */
    fun setTopic(topic: Topic?)
    fun setTopics(topics: List<Topic>)

    // The presenter's names.
    fun clicks(): Observable<RgGenericActivity<*>> = clickObservable()
    fun topicSelections(): Observable<Topic> = observeTopic()
}
