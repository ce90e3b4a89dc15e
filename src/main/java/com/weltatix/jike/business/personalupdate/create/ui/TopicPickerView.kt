package com.weltatix.jike.business.personalupdate.create.ui

import android.view.View
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

interface TopicPickerView {

    val view: View
    fun clicks(): Observable<RgGenericActivity<*>>
    fun topicSelections(): Observable<Topic>

    /**
     * Accepts null or Topic.NONE to clear the shown topic.
     */
    fun setTopic(topic: Topic?)
    fun setTopics(list: List<Topic>)
}
