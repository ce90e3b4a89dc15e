/*
 * Shared User sentinels recognized by identity; the "@"-prefixed usernames mark them apart from
 * real users.
 */
package com.weltatix.jike.business.chat.ui

import com.weltatix.jike.data.server.meta.user.User

object MemberPlaceholders {
    val addPlaceholder = User().also {
        it.username = "@member-placeholder-add"
    }
    val removePlaceholder = User().also {
        it.username = "@member-placeholder-remove"
    }
    /**
     * Exposes only the remove sentinel.
     */
    val placeholders = listOf(removePlaceholder)
}
