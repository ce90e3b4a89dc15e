/*
 * Drives a comment input bar that sends replies to a bound comment or target. bindComment stores
 * the target, sets the hint, the picture button and the mention and hashtag options, then restores
 * any cached draft for that target. Focus changes, send clicks and picture clicks are wired as
 * streams during construction. Sends and picture picks must pass the login and screen-name checks
 * before they act. A send posts the text, the attached picture and the sync flag through
 * MessageApi, then broadcasts the created comment on the event bus. Until bindComment runs,
 * commentParam is null, so sends are dropped and drafts are neither saved nor restored.
 */
package com.weltatix.jike.view.keyboard

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import com.weltatix.jike.business.comment.CommentHelper
import com.weltatix.jike.business.comment.domain.CommentDraftCache
import com.weltatix.jike.business.comment.model.CommentWithFlag
import com.weltatix.jike.business.notification.model.NotificationInfo
import com.weltatix.jike.business.personal.ui.ScreenNameEditDialog
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.business.picture.ui.MediaPickActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.transfer.IntentResultHelper
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DeviceRom
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.data.server.response.comment.CommentResponse
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.view.widget.input.InputLayout
import io.belvinor.jellow.R

/**
 * Subclasses supply targetId, which is passed as the third argument of MessageApi.addComment and
 * as the tracking argument when the picture button is clicked.
 */
abstract class CommentInputPresenter(
    host: Activity,
    inputLayout: InputLayout,
    private val allowMention: Boolean = true) : KeyboardToggleAnimator(host, inputLayout, true) {
    private var commentParam: NotificationInfo? = null
    /**
     * Its checked state is sent as syncToPersonalUpdates, and bindComment resets it to unchecked
     * for each new target.
     */
    private val syncCheckBox: CheckBox = inputLayout.findViewById(R.id.cb_sync_personal_update)

    protected abstract val targetId: String

    /**
     * Key for the draft cache. It is the comment id when there is one; otherwise it is the target
     * id, but only for ANSWER targets. For example, commentId null, targetType ANSWER and targetId
     * a1 give a1. Any other target without a comment id yields null, so no draft is kept for it.
     */
    private val replyTarget: String?
        get() {
            val param = commentParam ?: return null
            return param.commentId ?: if ("ANSWER" == param.targetType) param.targetId else null
        }

    /**
     * The streams are set up once here, before any bindComment. Mentions disabled here are never
     * re-enabled, because bindComment only touches them when allowMention is true.
     */
    init {
        setupInputListeners()
        if (!allowMention) {
            inputLayout.setMentionEnabled(false)
        }
    }

    fun bindComment(commentParam: NotificationInfo) {
        this.commentParam = commentParam
        inputLayout.hintText = "回复" + commentParam.screenName + ": "
        if (commentParam.enablePictureComments) {
            inputLayout.showSendPic()
        } else {
            inputLayout.hideSendPic()
        }
        // STORY targets hide the option row. Both STORY and ANSWER targets turn off hashtags, and
        // they also turn off mentions when mentions are allowed at all.
        val isTargetStory = commentParam.targetType == "STORY"
        inputLayout.setOptionShown(!isTargetStory)
        val isTargetAnswer = commentParam.targetType == "ANSWER"
        if (allowMention) {
            inputLayout.setMentionEnabled(!isTargetStory && !isTargetAnswer)
        }
        inputLayout.setHashTagEnabled(!isTargetStory && !isTargetAnswer)
        syncCheckBox.isChecked = false

        // This must run after commentParam is assigned, because replyTarget reads the new value to
        // find the draft.
        restoreDraft()
    }

    fun restoreDraft() {
        val replyTarget = replyTarget
        if (replyTarget.isNullOrEmpty()) return
        // removeDraft takes the draft out of the cache, so each draft is restored at most once. A
        // draft that is just "@" is discarded instead of being put back into the box.
        val draft = CommentDraftCache.removeDraft(replyTarget)
        if (draft == "@")
            return
        draft?.let {
            inputLayout.text = it
        }
    }

    fun saveDraft() {
        val replyTarget = replyTarget
        if (replyTarget.isNullOrEmpty()) return
        // Empty or null input saves nothing for this target.
        inputLayout.text.takeIf { !it.isNullOrEmpty() }?.let {
            CommentDraftCache.saveDraft(replyTarget, it)
        }
    }

    /**
     * For a new user this opens the screen-name dialog and returns false, which stops the send or
     * picture stream at its filter.
     */
    private fun checkScreenName(): Boolean {
        return if (!UserManager.getInstance().isNewUser) {
            true
        } else {
            ScreenNameEditDialog(inputLayout.context)
                .setTrackType("comment")
                .populate()
            false
        }
    }

    /**
     * When logged out, this opens the login window and drops focus so the keyboard does not stay
     * up, and returns false to halt the stream.
     */
    private fun checkLoggedIn(): Boolean {
        return if (UserManager.getInstance().isLoginUser) {
            true
        } else {
            Navigator.showLoginWindow(inputLayout.context)
            inputLayout.clearFocus()
            false
        }
    }

    /**
     * Requesting focus fires the focus listener, which shows the keyboard for logged-in users. If
     * focus is already held, no change event fires, so the keyboard is shown directly.
     */
    private fun toggleFocusKeyboard() {
        when {
            !inputLayout.hasFocus() -> inputLayout.requestFocus()
            else -> KeyboardUtil.showKeyboard(inputLayout)
        }
    }

    private fun setupInputListeners() {
        // The first emitted value is skipped, so only later focus changes open or close the
        // keyboard or prompt a login.
        inputLayout.focusChanges()
            .skip(1)
            .doOnNext { hasFocus ->
                if (hasFocus) {
                    if (UserManager.getInstance().isLoginUser) KeyboardUtil.showKeyboard(inputLayout)
                    else {
                        Navigator.showLoginWindow(inputLayout.context, DcConfigManager.getManifest().base.loginToast.COMMENT)
                        inputLayout.clearFocus()
                    }
                } else {
                    KeyboardUtil.hideKeyboard(inputLayout)
                }
            }
            .subscribe()

        // The hint is set from CommentHelper.pickHint here, and bindComment later overwrites it
        // with the reply prefix and screen name.
        inputLayout.hintText = CommentHelper.pickHint(inputLayout.hintText)

        // The filters run in order: a bound target first, then login, then screen name. So the
        // login and name dialogs only appear when there is something to reply to.
        inputLayout.sendClicks()
            // 必须选择一条评论才能回复
            .filter { commentParam != null }
            .filter { checkLoggedIn() }
            .filter { checkScreenName() }
            .doOnNext { s ->
                val topic = commentParam!!
                // The input stays disabled while the request is in flight and is re-enabled in
                // doFinally on both success and error, which blocks a second send.
                inputLayout.isEnabled = false
                // replyToCommentId is null when the reply goes to the target itself rather than to
                // a comment.
                MessageApi.addComment(topic.targetId, topic.targetType,
                    this.targetId, inputLayout.sendingPicture,
                    mapOf(
                        "content" to s,
                        "replyToCommentId" to topic.commentId,
                        "syncToPersonalUpdates" to syncCheckBox.isChecked
                    ))
                    .map { res: CommentResponse -> res.data }
                    .doOnNext { data ->
                        inputLayout.clearInput()
                        // The input is cleared only on success. Subscribers on the event bus
                        // receive the new comment wrapped with the flag true.
                        EventBusHelper.post(CommentWithFlag(data, true))
                    }
                    .doOnError { inputLayout.requestFocusFromTouch() }
                    .doFinally { inputLayout.isEnabled = true }
                    .subscribe()
                // Focus is cleared as soon as the request starts, not when it ends. On error,
                // focus is requested again from touch, and the unsent text is still in place.
                inputLayout.clearFocus()
            }
            .subscribe()

        // The click is tracked before the login and screen-name filters, so it is counted even
        // when they stop it.
        inputLayout.sendPicClicks()
            .doOnNext { ServiceHub.statService.trackClickArgs(PageTrack.of("comment_with_pic", targetId)) }
            .filter { checkLoggedIn() }
            .filter { checkScreenName() }
            .subscribe {
                val activity = ContextUtils.unwrapContext(inputLayout.context) as AppCompatActivity
                // The picker launch runs as the callback of requestPermissionsOrRun, with the
                // storage permissions.
                Navigator.requestPermissionsOrRun(activity, PermissionUtil.storagePermissions) {
                    val intent = Intent(activity, MediaPickActivity::class.java)
                    // The picker receives the current picture list and the value 1. The first path
                    // in its mediaPickList result becomes the attached picture, and a missing or
                    // empty list leaves the picture unchanged.
                    intent.putExtra("mediaPickOption", PictureChoice.createWithConfirm(inputLayout.sendingPicture.imageList(), 1))

                    IntentResultHelper(activity).requestResult(intent)
                        .doOnSuccess {
                            it.getStringArrayList("mediaPickList")
                                ?.firstOrNull()?.let {
                                inputLayout.setPicture(it)
                            }
                        }
                        .doFinally {
                            // Refocus runs whether or not a picture was picked. When
                            // DeviceRom.isFlyme is true, it is posted to the view's message queue
                            // instead of running at once.
                            if (DeviceRom.isFlyme) {
                                inputLayout.post { toggleFocusKeyboard() }
                            } else {
                                toggleFocusKeyboard()
                            }
                        }
                        .subscribe()
                }
            }
    }
}
