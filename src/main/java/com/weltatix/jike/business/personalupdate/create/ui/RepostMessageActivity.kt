/*
 * Reposts a message with optional text. checkIntent takes the message from the launch intent and
 * reports failure when none is present. setupContent shows the referenced message, then turns each
 * send from the composer layout into a MessageApi.repost call behind a loading dialog. On success
 * it updates the local repost and comment counts, posts a MessageEvent and an UpdateResponse on
 * the event bus, and closes. Sends from new users open a screen-name dialog instead of being
 * posted.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import android.content.Intent
import android.text.TextUtils
import android.view.MenuItem
import android.widget.CheckBox
import butterknife.BindView
import com.weltatix.jike.business.hashtag.suggestion.HashTagSuggestionPresenter
import com.weltatix.jike.business.personal.ui.ScreenNameEditDialog
import com.weltatix.jike.business.personalupdate.create.ui.widget.CreatePersonalUpdateLayout
import com.weltatix.jike.business.personalupdate.nav.UpdateResponse
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.event.MessageEvent
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.helper.withLoadingDialog
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.view.widget.refer.MessageReferLayout
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class RepostMessageActivity : ViewCacheActivity() {

    @BindView(R.id.messageRefer)
    lateinit var layMessageRefer: MessageReferLayout
    @BindView(R.id.layCreatePu)
    lateinit var layCreatePu: CreatePersonalUpdateLayout
    @BindView(R.id.cbSyncComment)
    lateinit var cbSyncComment: CheckBox
    private var message: Message? = null

    /**
     * Read from the "autoPlay" extra and passed unchanged to the repost request.
     */
    private var autoPlay = false
    override fun checkIntent(intent: Intent): Boolean {
        message = Navigator.getMessageExtra(intent)
        autoPlay = intent.getBooleanExtra("autoPlay", false)

        // setupContent and the send handler dereference message with !!, so they depend on this
        // check having returned true.
        return message != null
    }

    override fun setupContent() {
        super.setupContent()
        layMessageRefer.bind(message, false)

        layCreatePu.setFocused(true)
        layCreatePu.showSendInOptionBar()
        layCreatePu.textChanges()
        hashTagPresenter = HashTagSuggestionPresenter(layCreatePu)
        // checkScreenName returns true for new users after opening the name dialog, so the filter
        // drops that send instead of posting it.
        layCreatePu.observeSend(true).filter { !checkScreenName() }
                .doOnNext { content ->
                    val sync = !TextUtils.isEmpty(content) && cbSyncComment.isChecked
                    MessageApi.repost(content, message!!, sync, autoPlay)
                            .doOnNext { response ->
                                val repost = message as? Repost
                                // repostCount rises for any message that is not a Repost, and for
                                // a Repost with non-empty content; a Repost with empty content
                                // keeps its count.
                                if (repost == null || repost.content.isNotEmpty()) {
                                    message!!.repostCount++
                                }
                                if (sync) {
                                    message!!.commentCount++
                                }
                                // The counts are changed on the same message object before the
                                // event is posted, so subscribers receive the updated values.
                                EventBusHelper.post(MessageEvent(message!!))
                                EventBusHelper.post(UpdateResponse(response.data as TypeNeo))
                                finish()
                            }
                            .withLoadingDialog(this, false)
                            .bindLifecycle(this)
                            .subscribe()
                }
                .bindLifecycle(this)
                .subscribe()

        // 评论同步选项仅对可评论的官方消息开放，且默认不勾选
        val syncAvailable = message!!.isOfficial && !message!!.isCommentForbidden
        cbSyncComment.takeIfVisible { syncAvailable }?.isChecked = false
    }

    private fun checkScreenName(): Boolean {
        val newUser = UserManager.getInstance().isNewUser
        if (newUser) {
            ScreenNameEditDialog(this).setTrackType("post").populate()
        }
        return newUser
    }

    override fun getLayoutResId(): Int = R.layout.activity_repost_message

    override fun getPageName(): String = "REPOST_MESSAGE"

    override fun getVideoBottomInset(): Int {
        // Reports the composer bar's height as the bottom inset for the video player.
        return layCreatePu.barHeight
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        StatusBarUtils.setContentTopMargin(layCreatePu)
    }

    override fun onPause() {
        super.onPause()
        KeyboardUtil.hideKeyboardInContext(this)
    }

    override fun shouldShowVideoPlayer(): Boolean = true

    override fun onBackPressed() {
        // An empty draft leaves directly, while any typed text asks for confirmation first.
        if (layCreatePu.content.isEmpty()) {
            super.onBackPressed()
        } else {
            DialogUtil.showLeavePageConfirm(this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button goes through the same draft check as the back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Holds the suggestion presenter created in setupContent for the activity's lifetime.
     */
    private var hashTagPresenter: HashTagSuggestionPresenter? = null

}
