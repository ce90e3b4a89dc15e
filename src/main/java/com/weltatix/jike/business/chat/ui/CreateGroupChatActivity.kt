/*
 * Builds a group chat from an invitation id. `checkIntent` accepts the screen only when a
 * non-empty id is present. `setupContent` then creates a `ChatRecord` draft and wires input into
 * it: the name text goes to `secondary`, the intro text to `tertiary`, and the uploaded avatar key
 * to `extra`. It also fetches the invitation, whose arrival fills the titles and enables the done
 * button. Tapping done validates the draft, calls `createGroupChat`, opens the returned topic if
 * there is one and closes the screen. `setupContent` reads `invitationId`, which only
 * `checkIntent` assigns, so it relies on that check having passed first.
 */
package com.weltatix.jike.business.chat.ui

import android.content.Intent
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.data.server.meta.chat.ChatCreationInvitation
import com.weltatix.jike.data.server.meta.chat.ChatRecord
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.helper.withLoadingDialog
import com.weltatix.jike.model.api.ConversationApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.ui.presenter.ImageResultHandler
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import io.reactivex.Observable
import kotlinx.android.synthetic.main.chat_activity_create_group_chat.*
import java.io.File

class CreateGroupChatActivity : ViewCacheActivity() {
    /**
     * Assigned only in `checkIntent`, and only with a non-null, non-empty value.
     */
    private lateinit var invitationId: String
    /**
     * The form state sent by `createGroupChat`: `secondary` is the group name, `tertiary` the
     * intro and `extra` the uploaded avatar key.
     */
    private lateinit var draft: ChatRecord
    private lateinit var imagePresenter: ImageResultHandler

    override fun checkIntent(intent: Intent): Boolean {
        val id = intent.getStringExtra("invitationId")
        // `isNullOrEmpty` rejects both a missing extra and an empty one, so `invitationId` never
        // holds an empty id; returning false refuses the intent.
        return if (!id.isNullOrEmpty()) {
            invitationId = id
            true
        } else {
            false
        }
    }

    override fun setupContent() {
        super.setupContent()
        ViewDecorator.newStroke(R.color.jike_divider_gray).setStrokeWidth(0.5f).setCornerRadius(8f).bind(layAvatar)
        ViewDecorator.newCornerFill(R.color.jike_background_gray).setRadius(8f).bind(etGroupName)
        ViewDecorator.newCornerFill(R.color.jike_background_gray).setRadius(8f).bind(etIntroduce)
        ViewDecorator.newCornerFill(R.color.jike_yellow).setRadius(8f).bind(btnDone)
        // Stays disabled until `onInvitation` runs, so nothing can be submitted before the
        // invitation loads, or at all if loading fails.
        btnDone.isEnabled = false

        draft = ChatRecord(invitationId)
        // A successful upload stores the key in the draft and previews the local file before
        // deferring to the base result. A failure only shows a toast and leaves `extra` unchanged,
        // so `submitGroup` keeps refusing.
        imagePresenter = object : ImageResultHandler(this, "chat") {
            override fun onUploadSuccess(key: String, file: File): Observable<Any> {
                setAvatar(key, file)
                return super.onUploadSuccess(key, file)
            }

            override fun onError(e: Throwable) {
                Toaster.showText("头像上传失败")
            }
        }

        // Each change overwrites the draft field, so the draft always mirrors the current text.
        RxTextView.textChanges(etGroupName).subscribe { onNameChanged(it) }
        RxTextView.textChanges(etIntroduce).subscribe { onIntroChanged(it) }
        // The picked image comes back through `onActivityResult` to `imagePresenter`, which
        // uploads it.
        RxView.clicks(layAvatar).subscribe { Navigator.openCameraPick(this, PictureChoice.createWithConfirm(null, 1).apply { visible = false }) }
        RxView.clicks(btnDone).subscribe {
            // Tracking runs before validation, so rejected attempts are counted as well.
            ServiceHub.statService.trackClickArgs(PageTrack.of("create_group_button", currentPageName)
                    .addParams(mapOf("text" to btnDone.text)))
            submitGroup()
        }

        // On success, `onInvitation` enables submitting. On error, `onLoadError` locks the inputs.
        ConversationApi.getGroupChatCreationInvitation(invitationId)
                .doOnNext { onInvitation(it) }
                .doOnError { onLoadError(it) }
                .bindLifecycle(this).subscribe()
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        StatusBarUtils.setContentTopMargin(layContainer)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only non-null result data is forwarded; a result without data never reaches the
        // presenter.
        data?.let { imagePresenter.onActivityResult(requestCode, resultCode, it) }
    }

    private fun onNameChanged(char: CharSequence) {
        draft.secondary = char.toString()
    }

    private fun onIntroChanged(char: CharSequence) {
        draft.tertiary = char.toString()
    }

    private fun onInvitation(invitation: ChatCreationInvitation) {
        tvTitle.text = invitation.title
        tvSubtitle.text = invitation.subtitle
        btnDone.isEnabled = true
    }

    private fun setAvatar(key: String, file: File) {
        // The server receives only the key; the file is used just for the local rounded preview.
        draft.extra = key
        RgGlideRequests.with(this)
                .load(file)
                .transform(RoundedCornerTransform(this, dip(4).toFloat()))
                .into(ivAvatar)
    }

    /**
     * `btnDone` is left as it is, so it remains disabled from `setupContent`.
     */
    private fun onLoadError(e: Throwable) {
        layAvatar.isEnabled = false
        etGroupName.isEnabled = false
        etIntroduce.isEnabled = false
    }

    /**
     * Checks run in order, and the first failure shows a toast and stops. For example, with an
     * avatar set, the name "a" and a 9-character intro, the third branch fires and no request is
     * sent; a 10-character intro reaches `createGroup`.
     */
    private fun submitGroup() {
        when {
            draft.extra.isNullOrEmpty() -> Toaster.showText("还没有上传群头像哦")
            draft.secondary.isEmpty() -> Toaster.showText("群名称最少输入1个字符")
            draft.tertiary.length < 10 -> Toaster.showText("群简介最少输入10个字符")
            else -> createGroup()
        }
    }

    private fun createGroup() {
        // A loading dialog shows during the request. On success it shows a toast, opens the topic
        // only when one is returned, then finishes either way.
        ConversationApi.createGroupChat(draft).withLoadingDialog(this, false)
                .bindLifecycle(this).subscribe {
                    Toaster.showText("建群成功")
                    it.topic?.let { t -> Navigator.openTopic(this, t) }
                    finish()
                }
    }

    override fun getPageName(): String = "CREATE_GROUP_CHAT"

    override fun getLayoutResId(): Int = R.layout.chat_activity_create_group_chat

}
