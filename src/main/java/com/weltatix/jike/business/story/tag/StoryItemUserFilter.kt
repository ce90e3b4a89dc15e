/*
 * Checks whether a feed item involves a given user. It calls consumeUnreadStory with the username
 * on each user reachable from the item, and item types not listed never match.
 */
package com.weltatix.jike.business.story.tag

import com.weltatix.jike.business.user.consumeUnreadStory
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.recommend.SingleRecommend
import com.weltatix.jike.data.server.meta.type.message.UserMessage
import com.weltatix.jike.data.server.meta.type.notification.Notification
import com.weltatix.jike.data.server.meta.type.personalupdate.SubscribeTopicPersonalUpdate
import com.weltatix.jike.data.server.meta.type.personalupdate.UserFollowPersonalUpdate

object StoryItemUserFilter {

    /**
     * 判断对应的Item中是否含有对应的userName的视频
     */
    @JvmStatic
    fun matchesUsername(item: ClientItem, username: String): Boolean {
        // Each branch yields true, false or null. Null becomes false: it covers a missing user, a
        // recommend that wraps something other than a UserMessage, and any unlisted type. For user
        // lists, any stops at the first user that returns true, so later users are not called.
        return when (item) {
            is UserMessage -> item.user?.consumeUnreadStory(username)
            is UserFollowPersonalUpdate -> item.users.any { it.consumeUnreadStory(username) }
            is SubscribeTopicPersonalUpdate -> item.users.any { it.consumeUnreadStory(username) }
            is SingleRecommend<*> -> (item.item as? UserMessage)?.user?.consumeUnreadStory(username)
            is Notification -> item.actionItem.users.any { it.consumeUnreadStory(username) }
            else -> null
        } ?: false
    }
}
