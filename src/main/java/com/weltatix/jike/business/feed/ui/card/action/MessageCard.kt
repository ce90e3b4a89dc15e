/*
 * Base action handler for post cards in the feed. onAction fetches the message from the subclass
 * and dispatches on the type: liking through the shared requester, comments, repost, collect,
 * share and the dislike menu. refresh then posts a MessageEvent that carries the message together
 * with host.
 */
package com.weltatix.jike.business.feed.ui.card.action

import android.app.Activity
import android.content.Context
import android.view.View
import com.weltatix.jike.business.collect.CollectHelper
import com.weltatix.jike.business.comment.ui.CommentLaunchParams
import com.weltatix.jike.business.comment.ui.CommentState
import com.weltatix.jike.business.comment.ui.presenter.CommentHost
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.ui.card.FeedCardDislikeMenu
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.core.function.BiCallback
import com.weltatix.jike.core.function.RequestFunction
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.client.ability.ItemState
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.data.server.meta.type.message.UserMessage
import com.weltatix.jike.event.MessageEvent
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.ToastHelper
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.view.widget.FavorView
import com.weltatix.jike.view.widget.action.LikeActionHandler
import com.weltatix.jike.view.widget.dialog.MultiStepMenuDialog
import com.weltatix.jike.widget.view.ConvertView
import io.belvinor.android.sdk.attr.bundleOf
import io.reactivex.Observable

/**
 * Description: 贴子互动行为
 */
abstract class MessageCard(protected val context: Context, private val host: Any
                           , private val listener: StyleType? = null) : LikeActionHandler() {

    /**
     * Subclasses override this to enable the dislike menu. With the default null, type 5 does
     * nothing.
     */
    protected open val viewHolder: ExposureViewHolder<out Message>? = null

    override fun onAction(v: View, type: Int, data: ItemState, c: BiCallback<Int, Boolean>?) {
        val message = getMessage() ?: return
        when (type) {
            0 -> {
                if (message is UserMessage) {
                    // The toast appears only when a UserMessage by the current user is liked. The
                    // like request still goes ahead afterwards.
                    if (UserManager.getInstance().isMessageFromCurrentUser(message)) {
                        ToastHelper.showEmojiToastDelayed()
                    }
                }

                // The like action expects v to be a FavorView and c to be non-null, because both
                // are cast or forced here.
                toggleLike(MESSAGE_LIKE_REQUESTER, v as FavorView, data, c!!, message)
            }
            1 -> {
                val activityContext = ContextUtils.unwrapContext(context)
                // When the unwrapped context hosts comments, this only calls onCountChanged(-1)
                // and skips navigation and click tracking.
                if (activityContext is CommentHost) {
                    activityContext.onCountChanged((-1))
                } else {
                    val hasComment = message.commentCount > 0
                    // The recommend subtitle is sent only for a UgcMessage. Any other message type
                    // sends null.
                    Navigator.openCommentMessage(activityContext, CommentLaunchParams(message, CommentState(hasComment, hasComment)), bundleOf("SOURCE_UGC_STYLE_TYPE" to listener,
                            "SOURCE_UGC_RECOMMEND_SUBTITLE" to (message as? UgcMessage)?.recommendSubtitle()))
                    ServiceHub.statService.trackClick(message, "view_comment")
                }
            }
            2 -> {
                val c = ContextUtils.unwrapContext(context)
                // Repost requires the unwrapped context to be an Activity, because of the cast.
                Navigator.openRepostMessage(c as Activity, message)
            }
            3 -> {
                CollectHelper.toggleCollect(message, v as ConvertView, null, message)
            }
            6 -> {
                val activity = ContextUtils.unwrapContext(context)
                // Sharing has the same requirement: the unwrapped context must be an Activity.
                Navigator.shareMessage(activity as Activity, message)
            }
            5 -> {
                val viewHolder = viewHolder ?: return
                val params = FeedCardDislikeMenu(viewHolder).buildMenuSelections()
                MultiStepMenuDialog(v).addSelections(params).show {
                    FeedCardDislikeMenu.reportDislikeContent(message, it)
                }
                if (FeedCardDislikeMenu.hasAnySelected(params)) {
                    FeedCardDislikeMenu.reportDislikeList(message)
                }
            }
        }
    }

    /**
     * getMessage must be non-null when refresh is called, because the result is forced. The event
     * carries host alongside the message.
     */
    override fun refresh() {
        val message = getMessage()!!
        EventBusHelper.post(MessageEvent(message, host))
    }

    protected abstract fun getMessage(): Message?

    companion object {
        // A single requester shared by all cards that adapts MessageApi.likeMessage to
        // RequestFunction. It passes id, type, liked and like through in that order.
        private val MESSAGE_LIKE_REQUESTER = RequestFunction<String, String, String, Boolean, Observable<SuccessResponse>> { id, type, liked, like ->
            MessageApi.likeMessage(id, type, liked, like)
        }
    }
}
