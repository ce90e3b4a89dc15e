package com.weltatix.jike.data.server.meta.topic

import androidx.annotation.Keep

import com.weltatix.jike.data.server.meta.hashtag.HashTag

@Keep
class TopicRecommendHashTags : TrackedItemList<HashTag>() {
    val hashtags: List<HashTag> = mutableListOf()

    override fun items() = hashtags
}
