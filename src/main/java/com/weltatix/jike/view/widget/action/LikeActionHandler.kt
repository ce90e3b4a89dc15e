/*
 * Toggles a like on an item optimistically: the view and the count callback change at once, the
 * item's stored flag and count change only when the request emits, and a request error rolls the
 * view and callback back. A click event is tracked on every toggle, whatever the request outcome.
 */
package com.weltatix.jike.view.widget.action

import com.weltatix.jike.business.video.ui.activity.videolist.VideoListActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.Trackable
import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.core.function.BiCallback
import com.weltatix.jike.core.function.RequestFunction
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.client.ability.ItemState
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.view.widget.FavorView
import io.reactivex.Observable

abstract class LikeActionHandler : ActionLayoutStub.ActionHost {

    protected fun toggleLike(requestObsFunc: RequestFunction<String, String, String, Boolean, Observable<SuccessResponse>>,
                             v: FavorView,
                             data: ItemState,
                             likeChangeAction: BiCallback<Int, Boolean>,
                             saCore: Trackable) {
        val oldFlagged = data.isFlagged(0)
        val flagged = !oldFlagged
        val sourceLikeCount = data.getStateOf(0)
        // Slot 0 holds the like flag and count, so a count of 5 that was not liked becomes 6 with
        // the callback getting (6, true), and unliking 5 gives (4, false).
        val likeCount = sourceLikeCount + if (flagged) 1 else -1
        v.animateSelected(flagged)
        likeChangeAction.call(likeCount, likeCount > sourceLikeCount)
        // Blocks a second toggle while this request is in flight, because a second toggle would
        // read the stored flag and count before they are updated.
        v.isEnabled = false // disable until request done
        requestObsFunc.call(data.label, data.hint, data.key, flagged)
                .doOnNext {
                    data.setFlag(0, flagged)
                    data.updateState(0, likeCount)
                    refresh()
                }.doOnError {
                    // Passes the original count back. The boolean is the reverse of the earlier
                    // one, so reverting the like of 5 → 6 reports (5, false).
                    likeChangeAction.call(sourceLikeCount, sourceLikeCount > likeCount)
                    v.animateSelected(oldFlagged)
                }.doFinally { v.isEnabled = true }
                .subscribe({ }, { })
        // This is sent right after the request starts, not after it succeeds. The liked count is
        // filled in only for a Message shown inside VideoListActivity, and is an empty string
        // otherwise.
        ServiceHub.statService
                .trackClickWithMap(
                        saCore,
                        "like_content",
                        mapOf(
                                "action_type" to (if (flagged) "on" else "off"),
                                "content_liked_count" to ((saCore as? Message)?.takeIf { ContextUtils.getActivity(v.context) is VideoListActivity }?.likeCount ?: "")))
    }
}
