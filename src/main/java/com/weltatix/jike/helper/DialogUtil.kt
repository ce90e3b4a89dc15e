package com.weltatix.jike.helper

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import com.weltatix.jike.business.notification.event.NotificationEvent
import com.weltatix.jike.business.personal.ui.ScreenNameEditDialog
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.toast.DialogOption
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ClipboardUtil
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.server.meta.DialogPayload
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.notification.Notification
import com.weltatix.jike.data.server.response.UpgradeResponse
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.model.api.NotificationApi
import com.weltatix.jike.model.api.RelationApi
import com.weltatix.jike.model.api.UserApi
import com.weltatix.jike.view.widget.dialog.DialogActivity
import com.weltatix.jike.view.widget.dialog.DialogBuilder
import io.belvinor.jellow.R
import io.reactivex.Observable
import java.util.Calendar
import java.util.Locale

/**
 * The app's dialogs: loading, confirmations, item lists, custom views, reports and the dialogs
 * that lead to a system setting. Every dialog goes through [DialogManager], so
 * DialogManager.dismissAll(context) closes it.
 */
object DialogUtil {

    /**
     * The tag of the loading dialog; loading.LoadingTransformer dismisses it by this tag.
     */
    private const val TAG_LOADING = "tag_load"

    @JvmStatic
    @JvmOverloads
    fun showLoadingDialog(context: Context, cancelable: Boolean = true): Dialog? {
        val dialog = Dialog(context)
        dialog.setContentView(ProgressBar(context))
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(false)
        return DialogManager.show(dialog, TAG_LOADING)
    }

    /**
     * Shows [view] as the whole content of a new dialog, [horizontalMargin] px from each side of
     * the screen.
     */
    @JvmStatic
    fun showCustomDialog(context: Context, view: View, horizontalMargin: Int): Dialog? {
        return showViewDialog(DialogManager.createBuilderForContext(context).create(), view, horizontalMargin)
    }

    @JvmStatic
    fun showCustomDialog(context: Context, items: List<String>, title: String?, listener: (DialogInterface, Int) -> Unit): Dialog? {
        return showItemsDialog(context, items, title, listener)
    }

    /**
     * Shows the dialog with [view] as its content, [horizontalMargin] px from each side of the
     * screen, on a transparent window so the view draws its own background.
     */
    @JvmStatic
    fun showViewDialog(dialog: Dialog, view: View, horizontalMargin: Int): Dialog? {
        (view.parent as? ViewGroup)?.removeView(view)
        val shown = DialogManager.show(dialog) ?: return null
        shown.setContentView(view)
        shown.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(DisplayUtil.screenWidth - horizontalMargin * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return shown
    }

    /**
     * Shows [view] in a dialog over the screen rect [rect], through [DialogManager] so
     * DialogManager.dismissAll(activity) closes it; a touch outside closes it too.
     */
    @JvmStatic
    fun showViewAtRect(activity: Activity, view: View, rect: Rect): Dialog? {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        val shown = showViewDialog(dialog, view, 0) ?: return null
        shown.window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // the rect is in screen coordinates, as a popup's are
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            attributes = attributes.apply {
                gravity = Gravity.TOP or Gravity.START
                x = rect.left
                y = rect.top
                width = rect.width()
                height = rect.height()
            }
        }
        return shown
    }

    @JvmStatic
    fun showItemsDialog(context: Context, items: List<String>, title: String?, listener: (DialogInterface, Int) -> Unit): Dialog? {
        val builder = DialogManager.createBuilderForContext(context)
                .setItems(items.toTypedArray()) { dialog, which -> listener(dialog, which) }
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        return DialogManager.showBuilder(builder)
    }

    /**
     * Like [showItemsDialog]; the callback gets the text of the picked item.
     */
    @JvmStatic
    fun showItemsDialogWithCallback(context: Context, items: List<String>, title: String?, callback: (String) -> Unit): Dialog? {
        return showItemsDialog(context, items, title) { _, which -> callback(items[which]) }
    }

    @JvmStatic
    fun showListDialog(context: Context, @ArrayRes itemsRes: Int, title: String?, listener: (DialogInterface, Int) -> Unit): Dialog? {
        return showItemsDialog(context, context.resources.getStringArray(itemsRes).toList(), title, listener)
    }

    @JvmStatic
    fun showOptionDialog(context: Context, items: List<String>, title: String?, listener: (DialogInterface, Int) -> Unit): Dialog? {
        return showItemsDialog(context, items, title, listener)
    }

    /**
     * A dialog with the option's title, content and two buttons; the positive button runs the
     * option's action.
     */
    @JvmStatic
    fun showOptionDialog(option: DialogOption): Dialog? {
        return showOption(option, { option.positiveAction?.invoke() }, {})
    }

    /**
     * Shows the option dialog on subscription and emits true for the positive button, false for
     * the negative one or a cancel, then completes.
     */
    @JvmStatic
    fun createOptionObservable(option: DialogOption): Observable<Boolean> {
        return Observable.create { emitter ->
            val answer = { yes: Boolean ->
                if (!emitter.isDisposed) {
                    emitter.onNext(yes)
                    emitter.onComplete()
                }
            }
            showOption(option, {
                option.positiveAction?.invoke()
                answer(true)
            }, { answer(false) })
        }
    }

    private fun showOption(option: DialogOption, onPositive: () -> Unit, onNegative: () -> Unit): Dialog? {
        val builder = DialogManager.createBuilderForContext(option.context)
        option.title?.takeIf { it.isNotEmpty() }?.let { builder.setTitle(it) }
        option.content?.let { builder.setMessage(it) }
        builder.setPositiveButton(option.positiveText ?: option.context.getString(R.string.ok)) { _, _ -> onPositive() }
        builder.setNegativeButton(option.negativeText ?: option.context.getString(R.string.cancel)) { _, _ -> onNegative() }
        builder.setOnCancelListener { onNegative() }
        return DialogManager.showBuilder(builder)
    }

    @JvmStatic
    fun showConfirmDialog(context: Context, message: String, positiveText: String, onConfirm: (DialogInterface) -> Unit): Dialog? {
        val builder = DialogManager.createBuilderForContext(context)
                .setMessage(message)
                .setPositiveButton(positiveText) { dialog, _ -> onConfirm(dialog) }
                .setNegativeButton(R.string.cancel, null)
        return DialogManager.showBuilder(builder)
    }

    @JvmStatic
    fun showConfirmByResId(context: Context, @StringRes messageRes: Int, @StringRes positiveRes: Int, onConfirm: () -> Unit): Dialog? {
        return showConfirmDialog(context, context.getString(messageRes), context.getString(positiveRes)) { onConfirm() }
    }

    @JvmStatic
    fun showConfirmWithCallbacks(context: Context, message: String, onConfirm: () -> Unit, onCancel: (() -> Unit)?): Dialog? {
        val builder = DialogManager.createBuilderForContext(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok) { _, _ -> onConfirm() }
                .setNegativeButton(R.string.cancel) { _, _ -> onCancel?.invoke() }
        return DialogManager.showBuilder(builder)
    }

    /**
     * Asks before leaving a page with unsaved input; confirming finishes the activity.
     */
    @JvmStatic
    fun showLeavePageConfirm(activity: Activity): Dialog? {
        return showConfirmDialog(activity, activity.getString(R.string.dialog_leave_page_message),
                activity.getString(R.string.dialog_leave_page_ok)) { activity.finish() }
    }

    @JvmStatic
    fun showBlockConfirm(context: Context, onConfirm: () -> Unit): Dialog? {
        return showConfirmByResId(context, R.string.dialog_block_message, R.string.dialog_block_ok, onConfirm)
    }

    @JvmStatic
    fun showMuteConfirm(context: Context, onConfirm: () -> Unit): Dialog? {
        return showConfirmByResId(context, R.string.dialog_mute_message, R.string.ok, onConfirm)
    }

    @JvmStatic
    fun showUnmuteConfirm(context: Context, onConfirm: () -> Unit): Dialog? {
        return showConfirmByResId(context, R.string.dialog_unmute_message, R.string.ok, onConfirm)
    }

    /**
     * Asks before taking the user off the block list; [onDone] runs once the server agreed.
     */
    @JvmStatic
    fun showRemoveBlacklistConfirm(context: Context, username: String, pageName: String?, sourceId: String?, onDone: () -> Unit): Dialog? {
        return showConfirmByResId(context, R.string.dialog_unblock_message, R.string.ok) {
            RelationApi.setBlock(username, false, pageName, sourceId)
                    .bindLifecycleWithContext(context)
                    .subscribe({ onDone() }, { })
        }
    }

    /**
     * Lets the user pick a reason from [categoriesRes], then reports the user with it.
     */
    @JvmStatic
    fun reportUser(context: Context, username: String, @ArrayRes categoriesRes: Int, params: Map<String, Any?>) {
        pickReportReason(context, categoriesRes) { category ->
            UserApi.postUserAction(username, HashMap<String, Any>().apply {
                params.forEach { (k, v) -> if (v != null) put(k, v) }
                put("category", category)
            })
        }
    }

    @JvmStatic
    fun reportComment(context: Context, targetId: String, targetType: String, params: Map<String, Any?>) {
        pickReportReason(context, R.array.comment_report_category) { category ->
            MessageApi.reportComment(targetId, targetType, withCategory(params, category))
        }
    }

    @JvmStatic
    fun showChatMessageReport(context: Context, message: ChatMessage) {
        reportComment(context, message.id, message.type, mapOf("conversationId" to message.conversationId))
    }

    @JvmStatic
    fun showConversationReport(context: Context, conversation: Conversation) {
        reportComment(context, conversation.id, "CONVERSATION", emptyMap())
    }

    private fun withCategory(params: Map<String, Any?>, category: String): Map<String, Any?> {
        return HashMap(params).apply { put("category", category) }
    }

    private fun pickReportReason(context: Context, @ArrayRes categoriesRes: Int, report: (String) -> Observable<*>) {
        showItemsDialogWithCallback(context, context.resources.getStringArray(categoriesRes).toList(),
                context.getString(R.string.dialog_report_title)) { category ->
            report(category)
                    .bindLifecycleWithContext(context)
                    .subscribe({ Toaster.showRes(R.string.toast_report_success) }, { })
        }
    }

    @JvmStatic
    fun showContactPermissionGuide(context: Context, pageName: String?): Dialog? {
        return showPermissionGuide(context, R.string.dialog_contact_permission_guide)
    }

    @JvmStatic
    fun showLocationPermissionGuide(context: Context, pageName: String?): Dialog? {
        return showPermissionGuide(context, R.string.dialog_location_permission_guide)
    }

    /**
     * Explains why a denied permission is needed and offers the app's system settings page.
     */
    private fun showPermissionGuide(context: Context, @StringRes messageRes: Int): Dialog? {
        return showConfirmByResId(context, messageRes, R.string.dialog_go_settings) {
            Navigator.openAppSettingsFor(context)
        }
    }

    /**
     * Offers the system notification settings; [onCancel] runs when the user declines.
     */
    @JvmStatic
    fun showEnableNotificationDialog(context: Context, message: String, onCancel: (() -> Unit)?): Dialog? {
        return showConfirmWithCallbacks(context, message, { Navigator.openNotificationSettings(context) }, onCancel)
    }

    /**
     * Offers the system page that lets the app draw over other apps (the floating video window).
     */
    @JvmStatic
    fun showNotifyWindowPermissionDialog(context: Context, onDone: (() -> Unit)?): Dialog? {
        return showConfirmByResId(context, R.string.dialog_overlay_permission_guide, R.string.dialog_go_settings) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, android.net.Uri.parse("package:" + context.packageName))
            Navigator.startIntent(context, intent)
            onDone?.invoke()
        }
    }

    /**
     * Confirms [hint], then stops the notification (or resumes a stopped one) and tells the list.
     */
    @JvmStatic
    fun showNotificationMenuDialog(context: Context, hint: String, notification: Notification): Dialog? {
        return showConfirmDialog(context, hint, context.getString(R.string.ok)) {
            NotificationApi.setNotificationStopped(notification.id, !notification.stopped)
                    .bindLifecycleWithContext(context)
                    .subscribe({ EventBusHelper.post(NotificationEvent(notification)) }, { })
        }
    }

    @JvmStatic
    fun showStopNotificationDialog(context: Context, hint: String, notification: Notification): Dialog? {
        return showNotificationMenuDialog(context, hint, notification)
    }

    @JvmStatic
    fun showCopyTextDialog(context: Context, text: String): Dialog? {
        return showItemsDialog(context, listOf(context.getString(R.string.action_copy)), null) { _, _ ->
            ClipboardUtil.copyText(text)
            Toaster.showRes(R.string.toast_copied)
        }
    }

    /**
     * A date picker that starts at [date] ("yyyy-MM-dd", today when it does not parse) and hands
     * the picked date back in the same form.
     */
    @JvmStatic
    fun showDatePicker(activity: Activity, date: String?, callback: (String) -> Unit): Dialog? {
        val calendar = Calendar.getInstance()
        date?.split("-")?.mapNotNull { it.trim().toIntOrNull() }?.takeIf { it.size == 3 }?.let {
            calendar.set(it[0], it[1] - 1, it[2])
        }
        val dialog = DatePickerDialog(activity, { _, year, month, day ->
            callback(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        return DialogManager.show(dialog)
    }

    /**
     * The long-press menu of a picture: save it to the gallery, or copy its link.
     */
    @JvmStatic
    fun showPictureActions(activity: Activity, picture: Picture, drawable: Drawable?): Dialog? {
        val items = listOf(activity.getString(R.string.action_save_picture), activity.getString(R.string.action_copy_link))
        return showItemsDialog(activity, items, null) { _, which ->
            when (which) {
                0 -> ImageUtil.downloadToGallery(picture.picUrl, false)
                        .bindLifecycleWithContext(activity)
                        .subscribe({ Toaster.showRes(R.string.toast_picture_saved) }, { Toaster.showRes(R.string.image_decode_error) })
                else -> {
                    ClipboardUtil.copyText(picture.picUrl)
                    Toaster.showRes(R.string.toast_copied)
                }
            }
        }
    }

    @JvmStatic
    fun showScreenNameEditDialog(activity: Activity) {
        ScreenNameEditDialog(activity).populate()
    }

    /**
     * Tells about an update ([downloaded]: the package is already here) on the current screen;
     * confirming runs [onConfirm]. A forced update cannot be dismissed.
     */
    @JvmStatic
    fun showUpgradeDialog(downloaded: Boolean, info: UpgradeResponse, onConfirm: () -> Unit): Dialog? {
        val activity = ActivityTracker.instance.topActivity ?: return null
        val builder = DialogManager.createBuilderForContext(activity)
                .setTitle(activity.getString(R.string.dialog_upgrade_title, info.availableVersion.orEmpty()))
                .setMessage(info.releaseNotes.orEmpty())
                .setPositiveButton(if (downloaded) R.string.dialog_upgrade_install else R.string.dialog_upgrade_download) { _, _ -> onConfirm() }
                .setCancelable(!info.forceUpdate)
        if (!info.forceUpdate) {
            builder.setNegativeButton(R.string.cancel, null)
        }
        return DialogManager.showBuilder(builder)
    }

    /**
     * A message imported from Weibo: offers to open its original link.
     */
    @JvmStatic
    fun showWeiboJumpDialog(activity: Activity, message: Message): Dialog? {
        val url = message.linkInfo?.linkUrl ?: return null
        return showConfirmByResId(activity, R.string.dialog_weibo_jump_message, R.string.ok) {
            Navigator.openUrl(activity, url)
        }
    }

    /**
     * Shows a dialog the server asked for: picture, title, description and buttons whose links
     * open on press. [onDone] runs once the dialog is gone.
     */
    @JvmStatic
    fun showPayloadDialog(activity: Activity, payload: DialogPayload, onDone: () -> Unit) {
        val builder = DialogBuilder.newBuilder(activity)
                .setTitle(payload.title)
                .setDescription(payload.description)
                .setDismissCallback(onDone)
        payload.picture?.let {
            builder.setPicture(it.picUrl).setPictureSize(it.width, it.height)
        }
        payload.confirmButton?.let { button ->
            builder.setOkText(button.text)
            builder.setOkCallback { button.linkUrl?.let { Navigator.openUrl(activity, it) } }
        }
        payload.cancelButton?.let { button ->
            builder.setCancelText(button.text)
            builder.setNegativeCallback { button.linkUrl?.let { Navigator.openUrl(activity, it) } }
        }
        builder.show()
    }

    /**
     * Shows the payload dialog in [DialogActivity] over whatever is on screen.
     */
    @JvmStatic
    fun openDialogActivity(payload: DialogPayload) {
        val context: Context = ActivityTracker.instance.topActivity ?: ServiceHub.application
        val intent = Intent(context, DialogActivity::class.java).putExtra("dialog_payload", payload)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
