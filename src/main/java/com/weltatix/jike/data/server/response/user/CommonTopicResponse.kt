package com.weltatix.jike.data.server.response.user

import androidx.annotation.Keep

import com.weltatix.jike.core.domain.ListResponse
import com.weltatix.jike.data.server.meta.topic.CommonTopic

/**
 * Kept for reflective deserialization; holds a list of CommonTopic items.
 */
@Keep
class CommonTopicResponse : ListResponse<CommonTopic>() {
    /** Number of topics in common, of which data holds the first page. */
    @JvmField
    var count: Int = 0
}
