/*
 * Takes the user from a profile response, sets its ref to the peep-post top constant, and returns
 * that same mutated object.
 */
package com.weltatix.jike.business.personalupdate.ui

import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.user.UserResponse
import io.reactivex.functions.Function

object UserMapper : Function<UserResponse, User> {
    override fun apply(it: UserResponse): User = it.user.apply {
        ref = "CAMPAIGN_PEEP_POST_TOP"
    }
}
