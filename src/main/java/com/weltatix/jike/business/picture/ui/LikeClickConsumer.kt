/*
 * Handles a like click before the request goes out. It draws the flipped state at once, disables
 * the button until LikeRequestMapper re-enables it, and records a like_content event marked on or
 * off.
 */
package com.weltatix.jike.business.picture.ui

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.data.server.meta.user.UserAvatarStatus
import io.reactivex.functions.Consumer

internal class LikeClickConsumer(private val status: UserAvatarStatus, private val activity: AvatarPictureActivity) : Consumer<Any> {
    override fun accept(click: Any) {
        // The status is not changed here. For example, liked = false draws the liked state now.
        val liked = !status.liked
        activity.ivLike.isEnabled = false
        activity.updateLikeView(liked)
        ServiceHub.statService.trackClickArgs(PageTrack.of("like_content", activity.getCurrentPageName()).addParams(mapOf("content_type" to "AVATAR", "extra_id" to activity.picOption.pageName, "action_type" to if (liked) "on" else "off")))
    }
}
