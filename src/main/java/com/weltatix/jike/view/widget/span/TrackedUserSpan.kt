/*
 * A span built from a color and a click handler. When the user is non-null, a click records a user
 * view and then opens that user's profile; a null user does nothing.
 */
package com.weltatix.jike.view.widget.span

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.view.slicetext.span.ColorClickSpan

class TrackedUserSpan(color: Int, private var user: User?) : ColorClickSpan(color, { v ->
    if (user != null) {
        ServiceHub.getStatService().trackView(user, "view_user")
        Navigator.openProfile(v.context, user)
    }
})
