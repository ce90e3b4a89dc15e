/*
 * A headline card that groups news items and has an optional extra menu and background picture.
 * Its event properties and read-tracking parameters share one cached map, which joins the news
 * ids, types and tags with commas.
 */
package com.weltatix.jike.data.server.meta.news

import androidx.annotation.Keep
import com.weltatix.jike.data.client.ability.ReadTrackItem
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.data.server.meta.type.TypeNeo

@Keep
class TopicHeadlineCard() : TypeNeo(), ReadTrackItem {
    var title: String? = null
    var subtitle: String? = null
    var id = ""
    var backgroundPicture: Picture? = null
    var url = ""

    val extraMenu: ExtraMenuContainer? = null

    val news: ArrayList<NewsContent> = ArrayList()

    @Transient
    var canShowRv = false

    @Transient
    var tracked = false

    override fun getReadExtraParams(): Map<String, Any?> = newsEventParams

    @Suppress("UNCHECKED_CAST")
    override fun eventProperties(): Map<String, Any?> {
        // The parent map must be a HashMap; any other type throws ClassCastException.
        return (super.eventProperties() as HashMap<String, Any?>).apply {
            put("content_id", id())
            put("content_type", type())
            putAll(newsEventParams)
        }
    }

    /**
     * Computed once on first access: news ids a and b give news_id "a,b", and an empty list gives
     * an empty string.
     */
    private val newsEventParams: HashMap<String, Any?> by lazy {
        hashMapOf<String, Any?>("news_id" to news.joinToString(",") { it.id() },
                "news_type" to news.joinToString(",") { it.type() },
                "news_tag" to news.joinToString(",") { it.tag },
                "subtitle" to subtitle,
                "presenting_type" to presentingType)
    }
}
