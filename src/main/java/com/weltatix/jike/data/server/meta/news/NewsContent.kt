/*
 * Base news item that supplies its text and url marks as marked content and builds tracking event
 * properties. eventProperties extends the parent's map with content and news fields, then adds the
 * cached ref and presenting parameters, which read tracking also gets through getReadExtraParams.
 * refId and refType must be set before either method first runs.
 */
package com.weltatix.jike.data.server.meta.news

import androidx.annotation.Keep
import com.weltatix.jike.data.client.ability.MarkedContent
import com.weltatix.jike.data.client.ability.ReadTrackItem
import com.weltatix.jike.data.server.meta.Mark
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.user.User

@Keep
open class NewsContent : TypeNeo(), MarkedContent, ReadTrackItem {
    var user: User? = null
    var id = ""
    var tag: String = ""
    var text: String = ""
    var urlsInText: List<Mark> = mutableListOf()
    var url = ""

    // 埋点所需字段
    @Transient
    var refId: String = ""
    /**
     * Both ref fields are JVM-transient, so serializers that honor that flag skip them.
     */
    @Transient
    var refType: String = ""

    override fun markContent(): CharSequence = text

    override fun marks(): List<Mark> = urlsInText

    /**
     * The type strings are private vars that are exposed only through read-only getters.
     */
    companion object {
        private var POST = "POST_NEWS"
        val postType get() = POST
        private var HASHTAG = "HASHTAG_NEWS"
        private var HERO_PICTURE_NEWS = "HERO_PICTURE_NEWS"

        val heroPictureType get() = HERO_PICTURE_NEWS
    }

    @Suppress("UNCHECKED_CAST")
    override fun eventProperties(): Map<String, Any?> {
        val properties = super.eventProperties()
        // reuse the parent's map when it is mutable, otherwise work on a copy
        return ((properties as? MutableMap<String, Any?>) ?: properties.toMutableMap()).apply {
            this["content_type"] = type()
            this["content_id"] = id()
            this["news_tag"] = tag
            this["url"] = url
            // These entries are added last, so they replace any same-named keys already in the
            // map.
            putAll(eventParams)
        }
    }

    override fun getReadExtraParams(): Map<String, Any?> = eventParams

    /**
     * Built lazily on first use and then cached, so later changes to refId, refType or
     * presentingType do not show up.
     */
    private val eventParams: Map<String, Any?> by lazy {
        mapOf(
                "ref_id" to refId,
                "ref_type" to refType,
                "presenting_type" to presentingType)
    }
}
