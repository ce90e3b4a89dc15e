/*
 * Extension functions that turn a Topic's subscriber count and intro into display text. When the
 * count is zero or negative, or the intro is empty, they return fixed placeholder strings instead.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.helper.CountFormatter
import io.belvinor.android.sdk.core.util.format

fun Topic.getUsersIntro(): String? {
    if (subscribersCount > 0) {
        return CountFormatter.formatCappedCount(subscribersCount) + " " + subscribersTextSuffix
    } else {
        return "暂无即友加入"
    }
}

fun Topic.prettySubscribeCount(suffix: String? = null): String {
    // A null argument falls back to the topic's own subscribersTextSuffix.
    val suffix = suffix ?: subscribersTextSuffix
    if (subscribersCount <= 0) {
        return "暂无即友加入"
    } else if (subscribersCount < 10_000) {
        return "$subscribersCount" + suffix
    } else if (subscribersCount < 1_000_000) {
        // Counts from 10,000 to 999,999 are shown in units of 万. For example, 123456 becomes
        // 12.3456 before it is formatted to one decimal place.
        return format(subscribersCount / 10_000f, 1) + "万" + suffix
    } else {
        return "100万+$suffix"
    }
}

fun Topic.prettyIntro(): String {
    val intro = intro()
    return if (intro.isEmpty()) "暂无介绍" else intro
}
