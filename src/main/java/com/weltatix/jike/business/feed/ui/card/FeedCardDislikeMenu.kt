/*
 * Builds the actions offered for a feed card: a plain Menu filled for one message, and a
 * multi-step dialog listing collect, delete or report, hide and dislike choices. The static
 * helpers fill a Menu and handle its items by id. An instance is bound to one ExposureViewHolder
 * and reads its data and parentData to build dialog selections. Their click lambdas call the
 * message APIs, remove rows from the holder's adapter and send tracking events. Dislike reasons
 * come from the parent item only when it is Dislikeable.
 */
package com.weltatix.jike.business.feed.ui.card

import android.app.Activity
import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.core.view.iterator
import com.weltatix.jike.business.collect.CollectHelper
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.holder.FeedMessageHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.Trackable
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.function.VoidCallback
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.client.ability.Dislikeable
import com.weltatix.jike.data.server.meta.DislikeMenu
import com.weltatix.jike.data.server.meta.DislikePayload
import com.weltatix.jike.data.server.meta.section.SectionHeader
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.data.server.meta.type.message.UserMessage
import com.weltatix.jike.global.FeedbackUrlBuilder
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.model.api.FeedApi
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.model.api.PostApi
import com.weltatix.jike.view.widget.dialog.MultiStepMenuDialog
import com.weltatix.jike.view.widget.multistep.StepItem
import io.belvinor.jellow.R

class FeedCardDislikeMenu<T : Message>(
    private val vh: ExposureViewHolder<T>
) {

    companion object {
        /**
         * Forces every item of the menu into the overflow, so none shows as a toolbar action.
         */
        fun clearShowAsAction(menu: Menu) {
            for (item in menu) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        }

        /**
         * 向空菜单添加消息的操作项
         */
        fun populateMenu(menu: Menu?, message: UserMessage): Boolean {
            // Fills the menu only once: a null menu, or one that already has items, returns false
            // unchanged, while true means items were added.
            if (menu == null || menu.size() != 0) return false

            // The collect label names the action the next tap will take, based on the current
            // collected flag.
            menu.add(Menu.NONE, R.id.menu_collect, 0, if (message.collected) "取消收藏" else "加入收藏")
            // The owner of the message gets delete and everyone else gets report, so exactly one
            // of the two is added.
            if (UserManager.getInstance().isCurrentUser(message.user)) {
                menu.add(Menu.NONE, R.id.menu_delete, 0, R.string.delete)
            } else {
                menu.add(Menu.NONE, R.id.menu_report, 0, R.string.report)
            }
            if (DisplayUtil.isBetaUser) {
                menu.add(Menu.NONE, R.id.menu_hide, 0, R.string.multi_dialog_hide)
            }
            return true
        }

        /**
         * Returns true when the id is one of the handled ones and false otherwise, so the caller
         * can fall back to its own handling.
         */
        fun handleMenuItem(activity: Activity, item: MenuItem, message: Message): Boolean = when (item.itemId) {
            R.id.menu_collect -> {
                // The callback's boolean is the new collected state, and the item title is
                // switched to match it.
                CollectHelper.toggleCollect(message, null, ActionCallback { item.title = if (it) "取消收藏" else "加入收藏" }, this)
                true
            }

            R.id.menu_delete -> {
                // Once the user confirms, the activity finishes at once, because the callback does
                // not wait for the delete request.
                confirmDelete(activity, message as UgcMessage, VoidCallback {
                    activity.finish()
                })
                true
            }

            R.id.menu_hide -> {
                PostApi.hideMessage(message).subscribe()
                true
            }

            R.id.menu_publish_to_topic -> {
                PostApi.publishToTopic(message).subscribe()
                true
            }

            R.id.menu_report -> {
                // The dialog call's result is discarded, and let turns the branch into true.
                DialogUtil.reportComment(activity, (message as UgcMessage).id, message.type, emptyMap()).let { true }
            }

            R.id.menu_mismatch -> {
                MessageApi
                    .repostUgcMessage(message as UgcMessage, ResUtil.getString(R.string.multi_dialog_mismatch))
                    .subscribe()
                true
            }

            else -> false
        }

        fun confirmDelete(context: Context, message: UgcMessage, callback: VoidCallback?) {
            // Featured original posts get a different confirmation text, and every other UGC
            // message uses the generic one.
            val checkRes = if (message is OriginalPost && message.isFeatured) {
                R.string.delete_personal_update_with_featured_check
            } else {
                R.string.delete_check
            }
            // Deletion runs only after the user confirms; the holder event is posted from the
            // request's doOnNext callback, while callback runs right away without waiting for the server.
            DialogUtil.showConfirmByResId(context, checkRes, R.string.action_confirm_delete) {
                MessageApi.deleteMessage(message).doOnNext { EventBusHelper.post(FeedMessageHolder(message)) }.subscribe()
                callback?.call()
            }
        }

        /**
         * message must implement Trackable, or the cast throws ClassCastException.
         */
        fun reportDislikeList(message: Message) =
            ServiceHub.statService.track(message as Trackable, "dislike_content_list")

        /**
         * Sends the chosen text under the text key of the dislike_content event.
         */
        fun reportDislikeContent(message: Message, text: String) =
            ServiceHub.statService.track(message as Trackable, "dislike_content", mapOf("text" to text))

        /**
         * An empty list returns false.
         */
        fun hasAnySelected(selections: List<MultiStepMenuDialog.Selection>): Boolean {
            return selections.any { it.selected }
        }
    }

    /**
     * 创建对话框的选项列表
     */
    fun buildMenuSelections(): List<MultiStepMenuDialog.Selection> {
        // With no bound data there is nothing to act on, so the dialog gets an empty list.
        if (!vh.hasData()) return emptyList()

        val message = vh.data
        val list = mutableListOf<MultiStepMenuDialog.Selection>()
        // Collect is always the first entry, and its toggle is given the holder's adapter.
        list.add(
            CollectHelper.createCollectDialog(message.collected) {
                CollectHelper.toggleCollect(message, null, null, vh.adapterRaw)
            }
        )

        val shouldShowContentList: Boolean

        val dislikeMenu = getDislikeMenu()
        // True only when the parent data is Dislikeable and has dislike reasons; any other parent,
        // or null, gives false.
        shouldShowContentList = (vh.parentData as? Dislikeable)?.hasDislikeReasons() == true

        if (message is UgcMessage) {
            list += buildUgcSelections(message, shouldShowContentList)
        }

        if (shouldShowContentList) {
            // The non-null assertion relies on a Dislikeable parent that has reasons also
            // returning a dislike menu.
            list += buildDislikeItem(dislikeMenu!!, message)
        }

        return list
    }

    /**
     * 当前条目前面是分组头，且其后是分组头或列表末尾时返回 true
     */
    private fun shouldShowDislike(): Boolean {
        val dividerPosition = vh.position

        val hasBodyBehind = vh.hasPreviousMatch(dividerPosition) {
            it is SectionHeader
        }

        // True when the card's data index is second to last: with 10 items, index 8 gives 8 + 1 ==
        // 9.
        val topSection = vh.adapterRaw.getDataIndex(vh) + 1 == vh.adapterRaw.items.size - 1
        val bottomSection = vh.hasNextMatch(dividerPosition) {
            it is SectionHeader
        }
        val hasFooterBeneath = topSection || bottomSection

        // Both conditions must hold, and the result decides whether a dislike removes one row or
        // two.
        return hasBodyBehind && hasFooterBeneath
    }

    /**
     * Null when the parent data is missing or is not Dislikeable.
     */
    private fun getDislikeMenu() = (vh.parentData as? Dislikeable)?.dislikeMenu()

    private fun buildUgcSelections(
        message: UgcMessage,
        emphasizeDislike: Boolean
    ): List<MultiStepMenuDialog.Selection> {
        val list = mutableListOf<MultiStepMenuDialog.Selection>()
        // Own messages get delete with no sub-steps; other messages get report, whose sub-steps
        // are the report categories.
        if (UserManager.getInstance().isMessageFromCurrentUser(message)) {
            val deleteItem = StepItem(
                R.drawable.ic_messages_delete,
                ResUtil.getString(R.string.delete)
            )
            list.add(
                MultiStepMenuDialog.Selection(deleteItem) {
                    confirmDelete(vh.itemView.context, message, null)
                }
            )
        } else {
            val reportItem = StepItem(
                R.drawable.ic_messages_report,
                ResUtil.getString(R.string.report)
            )
            reportItem.subtitle = "广告，不友善，违法有害 等"
            // The report entry is marked selected on both the item and the selection, so
            // hasAnySelected on this list returns true.
            reportItem.selected = true

            // Adds one sub-selection for each entry of the report category string array, in array
            // order.
            val reportSubItems = ServiceHub.application
                .resources
                .getStringArray(R.array.ugc_message_report_category)
                .map { buildReportItem(message, it) }

            list.add(MultiStepMenuDialog.Selection(reportItem, reportSubItems).apply {
                selected = true
            })
        }

        // Hide is offered only to beta users, the same rule populateMenu applies.
        if (DisplayUtil.isBetaUser) {
            val hideItem = StepItem(
                R.drawable.ic_messages_hide,
                ResUtil.getString(R.string.multi_dialog_hide)
            )
            list += MultiStepMenuDialog.Selection(hideItem) { PostApi.hideMessage(message).subscribe() }
        }
        return list
    }

    private fun buildReportItem(message: UgcMessage, text: String): MultiStepMenuDialog.Selection {
        return MultiStepMenuDialog.Selection(StepItem(text)) {
            // The copycat category, matched by its exact string, opens the post feedback page
            // instead of reposting; every category, copycat included, is then logged as a report.
            if (text == ServiceHub.application.getString(R.string.report_copycat)) {
                Navigator.openUrlAsync(ServiceHub.application, FeedbackUrlBuilder.buildPostFeedbackUrl(message.id))
            } else {
                MessageApi.repostUgcMessage(message, text).subscribe()
            }
            logDislikeEvent(message, text, "report", null)
        }
    }

    private fun buildDislikeItem(dislikeMenu: DislikeMenu, message: T): MultiStepMenuDialog.Selection {
        val disLikeItem = StepItem(
            R.drawable.ic_messages_uninterested, dislikeMenu.title
                ?: ""
        )
        disLikeItem.subtitle = dislikeMenu.subtitle
        val reasons = dislikeMenu.reasons
        // Selected only when at least one reason exists; an empty reasons list still gives a
        // selection, just with no sub-steps.
        disLikeItem.selected = reasons.isNotEmpty()
        val items = reasons.map { reason ->
            MultiStepMenuDialog.Selection(StepItem(reason.text ?: "")) {
                // When shouldShowDislike holds, the row before the card is removed along with it:
                // at position 5, rows 4 and 5 go; otherwise only the card's own row is removed.
                if (shouldShowDislike()) {
                    vh.adapterRaw.removeItemsAt(vh.position - 1, 2)
                } else {
                    vh.adapterRaw.removeItemAt(vh.position)
                }
                // Both success and error are ignored, and the row is already gone before the
                // request is made.
                FeedApi.dislikeRecommendItem(reason.payload, message.sourcePageName()).subscribe({}, {})
                logDislikeEvent(message, reason.text, "dislike", reason.payload)
            }
        }
        disLikeItem.selected = items.isNotEmpty()
        // The returned selection is always marked selected, whatever the reasons.
        return MultiStepMenuDialog.Selection(disLikeItem, items).apply {
            selected = true
        }
    }

    /**
     * The reason key is null when no payload is given, as with report selections.
     */
    private fun logDislikeEvent(message: Message, text: String, type: String, payload: DislikePayload?) {
        ServiceHub.statService.trackClickWithMap(
            message as Trackable,
            "dislike_content",
            mapOf(
                "text" to text,
                "type" to type,
                "reason" to payload?.reason
            )
        )
    }
}
