/*
 * Fixed pseudo-user returned when the "@all" header row is picked.
 */
package com.weltatix.jike.business.search.ui.startpage.mention

import com.weltatix.jike.data.server.meta.user.User

object AllMembersUser : User() {
    init {
        screenName = "全部成员"
        username = "@all"
    }
}
