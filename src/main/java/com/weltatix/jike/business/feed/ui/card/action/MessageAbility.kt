/*
 * Wraps a Message as an ItemState. It maps type 0 to likes, 1 to comments and 3 to the collected
 * flag, and type 6 reads the share-plus-repost count without being writable. It also looks up like
 * icons for the message's topic in the dynamic config.
 */
package com.weltatix.jike.business.feed.ui.card.action

import com.weltatix.jike.data.client.ability.ItemState
import com.weltatix.jike.data.server.meta.dynamicconfig.DcSelectIconUrls
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.global.DcConfigManager

class MessageAbility(private val message: Message) : ItemState {

    override fun getKey(): String
        = message.sourcePageName()

    override fun getLabel(): String
        = message.id

    /**
     * Only type 0 has icons. The topic's likeIcon key is looked up in the manifest's likeIcons
     * map. A missing topic, key or map gives null, and any exception raised while reading the
     * manifest is also turned into null.
     */
    override fun getIconUrls(type: Int): DcSelectIconUrls? {
        return when (type) {
            0 -> try {
                message.topic?.likeIcon?.let {
                    DcConfigManager.getManifest().base.message.likeIcons?.get(it)
                }
            } catch (e: Exception) {
                null
            }
            else -> null
        }
    }

    /**
     * Types not listed here return 0.
     */
    override fun getStateOf(type: Int): Int {
        var n = 0
        when (type) {
            0 -> n = message.likeCount
            1 -> n = message.commentCount
            6 -> n = message.shareRepostCount()
        }
        return n
    }

    /**
     * Only likes and comments can be written. The type 6 count can only be read.
     */
    override fun updateState(type: Int, n: Int) {
        when (type) {
            0 -> message.likeCount = n
            1 -> message.commentCount = n
        }
    }

    override fun isFlagged(type: Int): Boolean {
        when (type) {
            0 -> return message.liked
            3 -> return message.collected
        }
        return false
    }

    override fun setFlag(type: Int, flag: Boolean) {
        when (type) {
            0 -> message.liked = flag
            3 -> message.collected = flag
        }
    }

    /**
     * The hint is the message's own type string, not a fixed label.
     */
    override fun getHint(): String {
        return message.type
    }
}
