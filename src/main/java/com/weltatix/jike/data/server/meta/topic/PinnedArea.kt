package com.weltatix.jike.data.server.meta.topic

import androidx.annotation.Keep

import com.weltatix.jike.data.server.meta.type.TypeNeo

@Keep
class PinnedArea : TypeNeo() {

    val tag: String = ""
    val title: String = ""
    val linkUrl: String = ""

    override fun eventProperties() = (super.eventProperties() as HashMap<String, Any?>).apply {
        put("content_type", "text")
        put("title", title)
        put("url", linkUrl)
        put("tag", tag)
    }
}
