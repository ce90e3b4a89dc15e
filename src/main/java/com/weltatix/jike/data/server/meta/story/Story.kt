/*
 * Story data model holding the author, picture, creation time, counts, likers and a visibility
 * status. It also collects extra key/value pairs and exposes them through ReadTrackItem's
 * getReadExtraParams.
 */
package com.weltatix.jike.data.server.meta.story

import androidx.annotation.Keep
import com.weltatix.jike.core.json.DateTime
import com.weltatix.jike.data.client.ability.ReadTrackItem
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.meta.user.User

@Keep
class Story : TypeNeo(), ReadTrackItem {

    var id: String = ""
    var user: User? = null
    var emoji: String? = null
    var picture: Picture? = null
    /**
     * An unset time is the invalid DateTime rather than null.
     */
    var createdAt: DateTime = DateTime.invalid()
    var commentCount: Int = 0
    var attachedComments: List<Comment> = mutableListOf()
    /**
     * Nullable and PUBLIC by default. PUBLIC is private, so outside code can only compare against
     * PRIVATE and EXPIRED.
     */
    var status: String? = PUBLIC
    var viewerCount: Int = 0
    var likeCount: Int = 0
    var liked: Boolean = false
    var likedUsers: List<User> = mutableListOf()

    private val internalReadExtraParams = mutableMapOf<String, Any?>()
    /**
     * Stores each pair by its key, so a repeated key replaces the earlier value. Null values are
     * kept.
     */
    fun putReadExtraParams(pair: Pair<String, Any?>) {
        internalReadExtraParams[pair.first] = pair.second
    }
    /**
     * Returns the live backing map, so later puts also show up through a map returned earlier.
     */
    override fun getReadExtraParams(): Map<String, Any?> {
        return internalReadExtraParams
    }

    companion object {
        private const val PUBLIC = "PUBLIC"
        const val PRIVATE = "PRIVATE"
        const val EXPIRED = "EXPIRED"
    }
}
