/*
 * Sends the like or unlike request for each click and brings the shared status object in line with
 * the result.
 */
package com.weltatix.jike.business.picture.ui

import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.data.server.meta.user.UserAvatarStatus
import com.weltatix.jike.model.api.AccountApi
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

internal class LikeRequestMapper(private val status: UserAvatarStatus, private val activity: AvatarPictureActivity) : Function<Any, Observable<SuccessResponse>> {
    override fun apply(t: Any): Observable<SuccessResponse> {
        // The target is the opposite of the stored value: liked = false requests a like. Success
        // flips status.liked to true, a failure redraws the view from the unchanged false, and the
        // button is re-enabled either way.
        return AccountApi.likeAvatar(status.id, !status.liked)
                .doOnNext { status.liked = !status.liked }
                // restore the like view to the unchanged state on failure
                .doOnError(Consumer { activity.updateLikeView(status.liked) })
                .doFinally(Action {
                    activity.ivLike.isEnabled = true
                })
    }
}
