package com.weltatix.jike.business.personalupdate.create.ui

import android.view.View
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

interface TopicPickerView {

    val view: View
    val activityEvents: Observable<RgGenericActivity<*>>
    /**
     * Selections may be null, whereas setTopic requires a non-null topic.
     */
    val topicSelections: Observable<Topic?>

    fun setTopic(topic: Topic)
    fun setTopics(list: List<Topic>)
}
