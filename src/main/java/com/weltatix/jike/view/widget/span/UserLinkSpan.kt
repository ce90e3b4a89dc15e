/*
 * A span built from a color and a click handler that opens the given non-null user's profile.
 */
package com.weltatix.jike.view.widget.span

import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.view.slicetext.span.ColorClickSpan

class UserLinkSpan(color: Int, private val user: User) : ColorClickSpan(color, {
    Navigator.openProfile(it.context, user)
})
