/*
 * Data model for a portrait card, holding the display fields that every card subtype shares. The
 * user reference is kept out of serialization. The loosely typed tracking payload is turned into a
 * string map, and the title serves as the stable id.
 */
package com.weltatix.jike.data.server.meta.personal

import androidx.annotation.Keep
import com.google.gson.reflect.TypeToken
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.user.User

@Keep
open class BasePortraitCard : TypeNeo() {
    var iconUrl: String = ""
    var title: String = ""
    var content: String = ""
    var trackInfo: Any? = null
    var url: String = ""

    // 不序列化
    @Transient
    var user: User? = null

    /**
     * Serializes trackInfo to JSON and parses it back as Map<String, String>, whatever shape it
     * had. A null parse result gives an empty map.
     */
    fun trackInfoMap(): Map<String, String> =
        JsonUtil.toJson(trackInfo).run {
            JsonUtil.fromJson<Map<String, String>>(this, object : TypeToken<Map<String, String>>() {}.type)
        } ?: emptyMap()

    /**
     * Cards with the same title get the same id.
     */
    override fun stableId(): String {
        return title
    }


    companion object {
        const val TYPE_PIC = "picture"
        const val TYPE_MUSIC = "music"
        const val TYPE_STORY = "story"
        const val TYPE_BUTTON = "button"
    }
}
