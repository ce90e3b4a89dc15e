/*
 * A predicate that holds while the given user is not the one UserManager reports as current.
 */
package com.weltatix.jike.business.personalupdate.ui

import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.UserManager

class NotFollowingCheck(private val user: User) : () -> Boolean {

    override fun invoke(): Boolean = !UserManager.getInstance().isCurrentUser(user)
}
