/*
 * Clears the unread-story flag only when the username matches and the flag is set, and reports
 * whether it did.
 */
package com.weltatix.jike.business.user

import com.weltatix.jike.data.server.meta.user.User

fun User.consumeUnreadStory(username: String): Boolean {
    val shouldConsume = this.username == username && this.hasUnreadStories
    if (shouldConsume) {
        this.hasUnreadStories = false
    }
    return shouldConsume
}
