/*
 * Recommended-user item: a user with an optional post preview. It adds its own identifiers to the
 * event properties inherited from its parent.
 */
package com.weltatix.jike.data.server.meta.recommend.item

import androidx.annotation.Keep
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.user.User

@Keep
class RecommendUserCard : TypeNeo() {
    var id: String = ""
    var user: User? = null
    var post: Posts? = null

    /**
     * Copies the parent's properties first and then writes the three keys, so they replace any
     * parent values under the same names. For example, id "u1" gives content_id "u1".
     */
    override fun eventProperties(): Map<String, Any?> {
        return mutableMapOf<String, Any?>().apply {
            putAll(super.eventProperties())
            put("content_type", type)
            put("content_id", id)
            put("presenting_type", presentingType)
        }
    }

    /**
     * Post preview in which content may be null and pictures default to an empty list.
     */
    @Keep
    class Posts {
        var content: String? = null
        var pictures: List<Picture> = emptyList()
    }
}
