/*
 * Drives a page's comment input bar. Its constructor wires the bar's picture, focus and send
 * streams. It tracks which comment is being replied to and keeps the hint, tip and draft in step
 * with that target. Sending goes through the host's publish stream; on success the new comment is
 * placed in the list, the current target's draft is emptied and the target is reset. Drafts are
 * keyed by the reply target's id, or by the constructor's draft id when there is no target, so
 * changing the target changes which draft is read and written.
 */
package com.weltatix.jike.business.comment.ui.presenter

import android.net.Uri
import android.view.View
import android.widget.CheckBox
import com.weltatix.jike.business.comment.CommentHelper
import com.weltatix.jike.business.comment.domain.CommentDraftCache
import com.weltatix.jike.business.personal.ui.ScreenNameEditDialog
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.response.comment.CommentListResponse
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.glide.ImageUtil
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.loading.LoadingTransformer
import com.weltatix.jike.view.keyboard.KeyboardToggleAnimator
import com.weltatix.jike.view.widget.LinearLayoutManagerWithSmoothScroller
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.functions.Action

abstract class CommentInputPresenter protected constructor(
        internal val option: CommentPresenterOption,
        private val host: CommentPublisher,
        withPicture: Boolean,
        private val originDraftId: String,
        private val inputTip: String? = null
) {
    /**
     * Set by selectComment. When null, replies go to the option's candidate comment if there is
     * one.
     */
    private var replyTarget: Comment? = null
    /**
     * Set after a picture is loaded, so the next keyboard show scrolls the input to the bottom
     * once.
     */
    private var needsRefocus = false
    /**
     * Whether the input tip is displayed; updateHint reads it to choose between the reply name and
     * the subtitle.
     */
    private var tipShown = false
    private val inputLayout = option.inputLayout
    /**
     * Kept only when the option's box is visible, and it starts unchecked; when null, publish
     * always gets false for syncing.
     */
    private val syncCheckBox: CheckBox?
    private val keyboardHelper: KeyboardToggleAnimator

    /**
     * Falls back to the candidate comment, while draftId falls back to the constructor's draft id.
     */
    private val replyTargetId: String?
        get() = replyTarget?.id ?: option.candidateReplyComment?.id

    private val draftId: String?
        get() = replyTarget?.id ?: originDraftId

    init {
        if (withPicture) {
            inputLayout.showSendPic()
            inputLayout.sendPicClicks()
                    .doOnNext { ServiceHub.statService.track(PageTrack.FACTORY.of("comment_with_pic", option.activity.currentPageName)) }
                    .filter { !needsLogin() }
                    .flatMapMaybe(PicturePicker(inputLayout, this, withPicture))
                    .subscribe(PictureListConsumer(inputLayout))
        }
        // The first emitted focus value is skipped, so only later changes show or hide the
        // keyboard.
        inputLayout.focusChanges()
                .skip(1L)
                .doOnNext(FocusChangeConsumer(inputLayout, this, withPicture))
                .subscribe()
        // needsLogin clears the input focus when the user is not logged in, so the text is not
        // sent.
        inputLayout.sendClicks()
                .filter { !needsLogin() }
                .doOnNext { content -> sendComment(content) }
                .bindLifecycle(option.activity)
                .subscribe()

        syncCheckBox = option.syncCheckBox?.takeIf { it.visibility == View.VISIBLE }?.apply {
            isChecked = false
        }

        keyboardHelper = KeyboardToggleAnimator(option.activity, inputLayout, false).apply {
            // When the keyboard is shown, the list scrolls so the reply target clears the keyboard
            // height plus the input height, and any pending refocus is handled. On every toggle,
            // the hint is rebuilt only if the tip visibility flipped.
            addKeyboardToggleListener { shown, height ->
                syncCheckBox?.let { _ -> inputLayout.setOptionShown(shown) }
                if (shown) {
                    replyTarget?.let {
                        scrollToPosition(option.adapter.getItemSpan(option.adapter.indexOfItem(it)), height + inputLayout.heightWithoutShadow)
                    }
                    resetFocusStateAndHost()
                }
                if (updateInputTip()) updateHint()
            }
        }
        // Order matters: the draft for the initial id is restored first, and the tip is computed
        // before the hint because updateHint reads tipShown.
        restoreDraft()
        updateInputTip()
        updateHint()
    }

    protected open fun isInputDisabled(): Boolean {
        return false
    }

    protected abstract fun loadComments(date: Any?): Observable<CommentListResponse>

    /**
     * Only the activity on top of the tracker accepts the picture; when the bar has no picture
     * button, a toast is shown instead.
     */
    fun sendPicture(uri: Uri) {
        if (inputLayout.isSendPicVisible) {
            if (option.activity !== ActivityTracker.instance.topActivity) {
                return
            }
            // The URI string is downloaded to a file and mapped to its absolute path, then loaded
            // into the bar behind a loading indicator, all tied to the activity's lifecycle.
            val path = uri.toString()
            ImageUtil.downloadFile(path)
                    .map(FilePathMapper)
                    .compose(LoadingTransformer(option.activity, true))
                    .doOnNext { loadPic(it) }
                    .bindLifecycle(option.activity)
                    .subscribe()
        } else {
            Toaster.showText("不支持发送图片")
        }
    }

    private fun loadPic(path: String) {
        inputLayout.setPicture(path)
        focusInputView()
        // Set after focusInputView, which clears the flag, so the flag survives until the keyboard
        // listener scrolls the input.
        needsRefocus = true
    }

    private fun resetFocusStateAndHost() {
        if (needsRefocus) {
            needsRefocus = false
            inputLayout.scrollToBottomOnLayout()
        }
        // Runs on every keyboard show and passes the current reply target id to the host.
        host.onPublishFailed(replyTargetId)
    }

    /**
     * A negative position clears the target. Otherwise the adapter item must be a Comment, or the
     * cast throws; the hint and tip then follow the new target, and its draft is loaded.
     */
    fun selectComment(position: Int) {
        if (position >= 0) {
            replyTarget = option.adapter.getItem(position) as Comment
            updateInputTip()
            updateHint()
            restoreDraft()
        } else {
            clearReplyTarget()
        }
        if (!keyboardHelper.isKeyboardVisible) {
            focusInputView()
        }
    }

    /**
     * Runs 150 ms later. The offset is applied as snap margin only when the layout manager is the
     * smooth-scroller type.
     */
    private fun scrollToPosition(position: Int, offset: Int) {
        option.activity.postDelayed({
            option.recyclerView.apply {
                (linearLayoutManager as? LinearLayoutManagerWithSmoothScroller)?.apply { setSnapMargin(offset) }
                smoothScrollToPosition(position)
            }
        }, 150)
    }

    /**
     * If the input already has focus, only the keyboard is shown. Otherwise focus is requested,
     * and the focus stream then shows the keyboard.
     */
    private fun focusInputView() {
        if (inputLayout.hasFocus()) {
            showKeyboardIfAllowed()
        } else {
            inputLayout.requestFocus()
        }
        needsRefocus = false
    }

    internal fun showKeyboardIfAllowed() {
        if (needsLogin()) return
        KeyboardUtil.showKeyboard(inputLayout)
    }

    private fun needsLogin(): Boolean {
        // The login check uses the configured comment login toast.
        val needsLogin = !Navigator.isLoggedInFlow(DcConfigManager.getManifest().base.loginToast.COMMENT, null)
        if (needsLogin) {
            inputLayout.clearFocus()
        }
        return needsLogin
    }

    private fun sendComment(text: String, override: Boolean = false) {
        // New users get the screen-name dialog instead of sending; passing override skips this
        // check.
        if (!override && UserManager.getInstance().isNewUser) {
            ScreenNameEditDialog(inputLayout.context).setTrackType("comment").populate()
            return
        }

        // The input stays disabled until publish completes or fails, which blocks double sends.
        inputLayout.isEnabled = false
        host.publish(text, inputLayout.sendingPicture, replyTargetId, syncCheckBox?.isChecked == true)
                .doOnNext { comment ->
                    handleSentComment(comment)
                    // The draft is emptied before the target is cleared, because draftId depends
                    // on replyTarget.
                    persistDraft("")
                    clearReplyTarget()
                }
                .doFinally(Action { inputLayout.isEnabled = true })
                .subscribe()
    }

    private fun handleSentComment(comment: Comment) {
        if (host.isPrimaryComment) {
            // primary comment
            if (option.adapter.dataCount() <= 20) {
                // 评论数不超过 20 时直接重新加载列表来显示新的一级评论
                loadComments(null)
                        .compose(RxUtils.dataTransformer())
                        .doOnNext { list ->
                            option.activity.postDelayed({ option.recyclerView.onDataLoaded(list) }, 100)
                        }
                        .doFinally(Action { finishSending(comment) })
                        .subscribe()
                return
            }
            // Longer lists get the new comment inserted directly into the adapter.
            comment.disableShowReplyIfNeed()
            option.adapter.addComment(comment, true)
        } else {
            // secondary comment
            replyTarget?.run {
                // A reply to a primary comment bumps its reply count, puts the reply first among
                // its hot replies and redraws that row. A non-primary target leaves the list
                // unchanged, and with no target the comment is added.
                if (isPrimary) {
                    replyCount++
                    hotReplies.add(0, comment)
                    val position = option.adapter.getItemSpan(option.adapter.indexOfItem(this))
                    option.adapter.notifyItemUpdate(position)
                }
            } ?: run {
                option.adapter.addComment(comment, false)
            }
        }

        finishSending(comment)
    }

    private fun finishSending(comment: Comment) {
        option.inputLayout.clearInput()
        option.inputLayout.clearFocus()
        // Passes a count of 1 and a false flag with the new comment to the host.
        host.onLikeChanged(1, false, comment)
    }

    private fun clearReplyTarget() {
        replyTarget = null
        updateInputTip()
        updateHint()
    }

    /**
     * Reading a draft removes it from the cache, so it fills the input only once until saved
     * again. A stored value of "@" is dropped, and a null or empty id reads nothing.
     */
    fun restoreDraft() {
        draftId?.takeIf { it.isNotEmpty() }
                ?.let(CommentDraftCache::removeDraft)
                ?.let { if (it == "@") null else it }
                ?.let { inputLayout.setText(it) }
    }

    fun saveCurrentDraft() {
        persistDraft(inputLayout.getText())
    }

    private fun persistDraft(content: String) {
        // A null or empty id stores nothing.
        draftId?.takeIf { it.isNotEmpty() }?.let { CommentDraftCache.saveDraft(it, content) }
    }

    private fun updateHint() {
        // A disabled input shows the forbidden text. Without a tip, a non-empty name from the
        // target, candidate comment or candidate user becomes a reply prefix; otherwise the
        // subtitle is used, or else a hint picked from the current one. With a tip, the reply name
        // is skipped.
        inputLayout.hintText = when {
            isInputDisabled() -> ResUtil.getString(R.string.comment_input_forbidden_hint)
            !tipShown -> ((replyTarget ?: option.candidateReplyComment)?.screenName()
                    ?: option.candidateReplyUser?.screenName())
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { "回复$it: " }
                    ?: option.subtitle
                    ?: CommentHelper.pickHint(inputLayout.hintText)
            else -> option.subtitle ?: CommentHelper.pickHint(inputLayout.hintText)
        }
    }

    private fun updateInputTip(): Boolean {
        // The tip shows only when one was given, the keyboard is visible, and the target is absent
        // or written by the candidate user. Returns true only when the state flipped, so callers
        // redraw the hint only then.
        val show = !inputTip.isNullOrEmpty()
                && (replyTarget?.user == option.candidateReplyUser || replyTarget === null)
                && keyboardHelper.isKeyboardVisible

        if (tipShown != show) {
            tipShown = show
            inputLayout.setInputTip(if (tipShown) inputTip else null)
            return true
        }
        return false
    }
}
