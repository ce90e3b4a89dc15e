/*
 * Toggles whether a message is collected through MessageApi, and picks the collect icon for a
 * ConvertView from a two-entry state array where index 0 is unselected and index 1 is selected. On
 * a toggle the icon switches before the request is sent and the view stays disabled until the
 * request ends. Only a successful response changes the Message, posts a MessageEvent, runs the
 * callback and shows a toast; an error switches the icon back. The click statistic is sent right
 * away, without waiting for the request.
 */
package com.weltatix.jike.business.collect

import com.weltatix.jike.business.video.ui.activity.videolist.VideoListActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.json.DateTime
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.response.CollectResponse
import com.weltatix.jike.event.MessageEvent
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.view.widget.dialog.MultiStepMenuDialog
import com.weltatix.jike.view.widget.multistep.StepItem
import com.weltatix.jike.widget.view.ConvertView
import io.belvinor.jellow.R
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

object CollectHelper {

    @JvmField
    val unselectedIcon: ConvertView.ConvertState = ConvertView.ConvertState.of(R.drawable.ic_messages_collect_unselected)
    @JvmField
    val selectedIcon: ConvertView.ConvertState = ConvertView.ConvertState.of(R.drawable.ic_messages_collect_selected)
    private val icons = arrayOf(unselectedIcon, selectedIcon)

    fun updateConvertView(message: Message, convertView: ConvertView?, convertStates: Array<ConvertView.ConvertState>?) {
        // A null array or one whose size is not two (for example three states) falls back to the
        // default icons, so indexing 0 and 1 cannot go out of range.
        val states = convertStates?.let { if (it.size != 2) null else it } ?: icons
        convertView?.setConvertResource(if (message.collected) states[1] else states[0])
    }

    /**
     * Toggles the collected state of [message]; [convertView] switches at once and
     * switches back if the request fails. Falls back to the default icons unless
     * exactly two states are given.
     */
    @JvmStatic
    fun toggleCollect(message: Message, convertView: ConvertView?, callback: ActionCallback<Boolean>?, sender: Any, convertStates: Array<ConvertView.ConvertState>? = icons) {
        // The default argument and this fallback lead to the same place: both null and an array of
        // the wrong size end up using the default icons.
        val states = convertStates?.let { if (it.size != 2) null else it } ?: icons
        // This is the requested state, not the current one: if message.collected is false,
        // collected becomes true, the target is states[1] and the origin is states[0].
        val collected = !message.collected
        val targetState = if (collected) states[1] else states[0]
        val originState = if (collected) states[0] else states[1]
        convertView?.let {
            it.convert(targetState, originState)
            // The view stays disabled so repeated taps cannot start overlapping requests before
            // doFinally enables it again.
            it.isEnabled = false
        }
        // The Message fields change only in doOnNext, after the server answers; the empty error
        // consumer passed to subscribe keeps failures from reaching RxJava's global error handler.
        MessageApi.collectMessage(message.id, message.type, message.sourcePageName(), collected).doOnNext(Consumer<CollectResponse> {
            message.collected = collected
            // When the response has no collectedTime, the current time is stored instead.
            message.collectedTime = it.collectedTime ?: DateTime.now()

            EventBusHelper.post(MessageEvent(message, sender))

            callback?.call(collected)
            Toaster.showText(if (collected) "已加入收藏" else "已取消收藏")
        }).doOnError(Consumer<Throwable> {
            // The icon switches back from the target to the origin; message.collected was never
            // changed, so the model still holds its earlier value.
            convertView?.convert(originState, targetState)
        }).doFinally(Action {
            // This runs after both success and error, so the view cannot be left disabled.
            convertView?.isEnabled = true
        }).subscribe(Consumer<CollectResponse> { }, Consumer<Throwable> { })

        // The action type reflects the requested state. content_liked_count is set only when the
        // view's activity is a VideoListActivity; otherwise it is null.
        ServiceHub.getStatService().trackClickWithMap(message,
                "collect_content",
                mapOf("action_type" to (if (collected) "on" else "off"),
                        "content_liked_count" to convertView?.takeIf { ContextUtils.getActivity(it.context) is VideoListActivity }?.let { message.likeCount }))
    }

    /** build collect dialog */
    fun createCollectDialog(collected: Boolean, callBack: () -> Unit): MultiStepMenuDialog.Selection {
        // Icon and label follow the current state: a collected message offers the remove option
        // with the selected icon, otherwise the add option with the night-mode unselected icon.
        val item = StepItem(if (collected) R.drawable.ic_messages_collect_selected else R.drawable.ic_messages_collect_unselected_night_mode, if (collected) "取消收藏" else "加入收藏")
        return MultiStepMenuDialog.Selection(item, callBack)
    }
}
