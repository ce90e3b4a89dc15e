package com.weltatix.jike.data.server.meta.topic

import androidx.annotation.Keep

@Keep
class TopicRecommendSimilarTopics : TrackedItemList<Topic>() {
    val topics: List<Topic> = mutableListOf()

    override fun items() = topics
}
