/*
 * Builds a shareable card image for a user post from the message passed in the launching intent.
 * checkIntent reads the message and an optional share-event bundle. setupContent then creates five
 * presenters, each filling one part of the card layout. The multimedia presenter binds first; when
 * it shows pictures, video or audio, the text-content step is skipped. Otherwise a repost or a
 * message with link info goes to the refer presenter, and anything else goes to the plain-content
 * presenter. The base CropShareCardActivity calls back for the share URL, QR size, crop view and
 * card padding. onFilesReady hands the rendered image paths, the message and the event bundle to
 * MessageShareHelper.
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
import com.weltatix.jike.business.sso.ui.CropShareCardActivity
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.view.CropImageView
import com.weltatix.jike.widget.view.ViewDecorator

import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class ShareUgcMessageCardActivity : CropShareCardActivity() {

    @BindView(R.id.lay_content_container)
    lateinit var mLayContentContainer: View
        internal set

    private var ugcMessage: UgcMessage? = null
    private var shareEventBundle: Bundle? = null

    private lateinit var plainContentPresenter: ShareUgcPlainContentPresenter
    private lateinit var referPresenter: ShareUgcReferPresenter
    private lateinit var poiPresenter: ShareUgcPoiPresenter
    private lateinit var multimediaPresenter: ShareUgcMultimediaPresenter
    private lateinit var headerPresenter: ShareUgcHeaderPresenter

    /**
     * Returns true only when the intent carries a message, which is what lets onFilesReady
     * dereference ugcMessage with !! later.
     */
    override fun checkIntent(intent: Intent): Boolean {
        ugcMessage = Navigator.getUgcMessageExtra(intent)
        shareEventBundle = intent.getBundleExtra("share_event_bundle")
        return ugcMessage != null
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        toolbar.setTitle("分享动态卡片")
    }

    override fun setupContent() {
        super.setupContent()
        // All presenters are lateinit and must be created here before bindHeader, bindContent and
        // getCropView touch them, or Kotlin throws UninitializedPropertyAccessException.
        plainContentPresenter = ShareUgcPlainContentPresenter(this)
        referPresenter = ShareUgcReferPresenter(this).apply {
            // The refer presenter reports pictures without a cover URL, so null is passed where
            // the multimedia callback passes its video cover.
            setPicturesCallback { setupPictures(it, null, 0) }
        }
        poiPresenter = ShareUgcPoiPresenter(this)
        multimediaPresenter = ShareUgcMultimediaPresenter(this).apply {
            setPicturesCallback { pictures, firstCover -> setupPictures(pictures, firstCover, 0) }
        }
        headerPresenter = ShareUgcHeaderPresenter(this)

        // The white fill and the shadow share the same 15 radius so the shadow follows the rounded
        // background.
        ViewDecorator.newCornerFill(R.color.white).setRadius(15f).bind(mLayContentContainer)
        ViewDecorator.newShadow().setCornerRadius(15f).bind(mLayContentContainer)
        // Nothing is bound and no QR code is loaded if the message is null.
        this.ugcMessage?.let {
            bindHeader(it)
            bindContent(it)
            loadQrCode()
        }
    }

    private fun bindHeader(message: UgcMessage) {
        headerPresenter.bind(message)
    }

    private fun bindContent(message: UgcMessage) {
        poiPresenter.bindPoi(message)
        multimediaPresenter.bind(message)
        // For reposts and for original posts with neither picture nor video, onBitmapReady is
        // called here directly; original posts with media do not call it from this method.
        val hasPicOrVideo = message is OriginalPost && (message.hasPic() || message.hasVideo())
        if (!hasPicOrVideo) {
            onBitmapReady()
        }

        // bind message content
        if (multimediaPresenter.isMultimediaShown) {
            // 图片，视频和音乐分享，下方已显示文字，故跳过
            return
        }

        // For example, a repost or an original post carrying link info uses the refer layout,
        // while a text-only original post uses the plain-content layout.
        if (message is Repost || message.hasLinkInfo()) {
            bindRefer(message)
        } else {
            bindPlainContent(message)
        }
    }

    private fun bindRefer(message: UgcMessage) {
        // bind refer message
        referPresenter.bindRefer(message)
    }

    private fun bindPlainContent(message: UgcMessage) {
        plainContentPresenter.bindPlainContent(message)
    }

    override fun shareUrl(): String {
        // The share link for the message. It relies on checkIntent having guaranteed a non-null
        // message.
        return AbsHelper.shareLinkForMessage(ugcMessage!!, "PersonalUpdateCard")
    }

    override fun getQrSize(): Int {
        // The layout is measured at most screen-wide with unbounded height to get its natural
        // content height before choosing the QR size.
        laySnapshot.measure(
                View.MeasureSpec.makeMeasureSpec(DisplayUtil.screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // With a 1080 px screen the threshold is 2700 px, so a card measuring 3000 px tall gets
        // the large QR dimension and a 2000 px card gets the normal one.
        val qrSize = ResUtil.getDimensionPixelSize(
                if (laySnapshot.measuredHeight > DisplayUtil.screenWidth * 2.5) {
                    R.dimen.share_large_qr_code_size
                } else {
                    R.dimen.share_qr_code_size
                })
        // The QR view is resized to match the returned size so the drawn code and the reported
        // size agree.
        ivQRCode.layoutParams.apply {
            width = qrSize
            height = qrSize
        }
        ivQRCode.requestLayout()
        return qrSize
    }

    override fun createShareHelper(): PlatformShareHelper<out ClientItem> {
        return MessageShareHelper(this@ShareUgcMessageCardActivity)
    }

    override fun onFilesReady(shareType: Int, compressedImgUrl: String, originalImgUrl: String) {
        // The cast relies on shareHelper being the MessageShareHelper built in createShareHelper.
        val msgShareHelper = shareHelper as MessageShareHelper
        msgShareHelper.prepareShare(shareType, ugcMessage!!, shareEventBundle, compressedImgUrl, originalImgUrl)
    }

    override fun getCropView(): CropImageView {
        // Original posts crop the multimedia picture; every other message type crops the refer
        // comment picture.
        return if (ugcMessage is OriginalPost) {
            multimediaPresenter.picView
        } else {
            referPresenter.ivReferCommentPic
        }
    }

    override fun getCardPadding(): Int {
        // Original posts use a fixed 8 dp padding, and other messages use the refer card's
        // horizontal margin.
        return if (ugcMessage is OriginalPost) {
            dip(8)
        } else {
            ResUtil.getDimensionPixelSize(R.dimen.personal_update_refer_share_card_horizontal_margin)
        }
    }

    override fun getLayoutResId(): Int =
        R.layout.activity_share_personal_update_card
}
