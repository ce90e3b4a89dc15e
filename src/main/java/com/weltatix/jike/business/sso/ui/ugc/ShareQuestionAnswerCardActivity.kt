/*
 * Screen that renders a question-and-answer message as a shareable card. checkIntent reads the
 * message and an optional share-event bundle. setupContent then decorates the container, builds
 * the header, question and answer presenters, and binds the message to each in turn. Finally it
 * posts onBitmapReady. The share link, QR size and MessageShareHelper are supplied to the
 * ShareCardActivity base, and onFilesReady passes the generated image URLs with the stored message
 * and bundle to that helper.
 */
package com.weltatix.jike.business.sso.ui.ugc

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.weltatix.jike.business.sso.share.helper.AbsHelper
import com.weltatix.jike.business.sso.share.helper.platform.MessageShareHelper
import com.weltatix.jike.business.sso.share.helper.platform.PlatformShareHelper
import com.weltatix.jike.business.sso.ui.ShareCardActivity
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R

class ShareQuestionAnswerCardActivity : ShareCardActivity() {

    private var ugcMessage: UgcMessage? = null
    /**
     * Optional; it stays null when the intent has no "share_event_bundle" extra, and it is
     * forwarded unchanged to prepareShare.
     */
    private var shareEventBundle: Bundle? = null

    @BindView(R.id.lay_content_container)
    internal lateinit var mLayContentContainer: View

    private lateinit var mUgcHeaderPresenter: ShareUgcHeaderPresenter
    private lateinit var mQuestionPresenter: ShareQuestionPresenter
    private lateinit var mAnswerPresenter: ShareAnswerPresenter

    override fun checkIntent(intent: Intent): Boolean {
        ugcMessage = Navigator.getUgcMessageExtra(intent)
        shareEventBundle = intent.getBundleExtra("share_event_bundle")
        // Only the message decides the result, since the bundle may be absent; shareUrl and
        // onFilesReady assert the message with !!, so they rely on this check having passed.
        return ugcMessage != null
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        toolbar.title = "分享动态卡片"
    }

    override fun setupContent() {
        super.setupContent()
        // The white 15f corner fill and the 15f shadow share one radius, so the card's background
        // and shadow outline line up.
        ViewDecorator.newCornerFill(R.color.white)
                .setRadius(15f).bind(mLayContentContainer)
        ViewDecorator.newShadow()
                .setCornerRadius(15f).bind(mLayContentContainer)

        mUgcHeaderPresenter = ShareUgcHeaderPresenter(this)
        mQuestionPresenter = ShareQuestionPresenter(this)
        mAnswerPresenter = ShareAnswerPresenter(this)
        // Each presenter gets the same message and decides for itself which parts apply; nothing
        // is bound when the message is null.
        ugcMessage?.let { ugcMessage ->
            mUgcHeaderPresenter.bind(ugcMessage)
            mQuestionPresenter.bind(ugcMessage)
            mAnswerPresenter.bind(ugcMessage)
        }
        // Posting to the container defers onBitmapReady to a later main-thread turn, after
        // setupContent and all three binds have finished.
        mLayContentContainer.post { onBitmapReady() }
    }

    override fun getLayoutResId() = R.layout.activity_share_question_answer_card

    override fun shareUrl(): String {
        return AbsHelper.shareLinkForMessage(ugcMessage!!, "PersonalUpdateCard")
    }

    override fun getQrSize() = ResUtil.getDimensionPixelSize(R.dimen.share_qr_code_size)

    override fun createShareHelper(): PlatformShareHelper<out ClientItem> = MessageShareHelper(this@ShareQuestionAnswerCardActivity)

    /**
     * The cast relies on shareHelper being the MessageShareHelper that createShareHelper builds.
     */
    override fun onFilesReady(index: Int, compressedImgUrl: String, originalImgUrl: String) {
        (shareHelper as MessageShareHelper).prepareShare(index, ugcMessage!!, shareEventBundle, compressedImgUrl, originalImgUrl)
    }
}
