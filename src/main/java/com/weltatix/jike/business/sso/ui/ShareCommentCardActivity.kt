/*
 * Builds a shareable card image for one comment, shown above a bottom card that summarises the
 * message the comment belongs to. checkIntent reads the comment from the launching intent.
 * setupContent styles the card, shows a loading dialog and fetches the target message by id and
 * type. It then binds either the official or the user-generated variant, binds the comment, and
 * attaches a one-shot layout listener that vertically centres the comment block before revealing
 * it. The overrides at the end feed the share flow with the crop view, share link, QR size and a
 * comment share helper.
 */
package com.weltatix.jike.business.sso.ui

import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.bumptech.glide.load.Transformation
import com.weltatix.jike.business.sso.share.helper.AbsHelper
import com.weltatix.jike.business.sso.share.helper.platform.CommentShareHelper
import com.weltatix.jike.business.sso.share.helper.platform.PlatformShareHelper
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.CountFormatter.ellipsize as truncate
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions as AvatarOption
import com.weltatix.jike.widget.transform.ColorOverlayTransformation
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.view.CropImageView
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.badge.BadgeImageView
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class ShareCommentCardActivity : CropShareCardActivity() {
    /**
     * Stays null until checkIntent runs; the `!!` uses in shareUrl and onFilesReady depend on
     * checkIntent having found the extra.
     */
    private var comment: Comment? = null

    @BindView(R.id.lay_card_container)
    internal lateinit var layContentContainer: View

    @BindView(R.id.lay_bottom_card_container)
    internal lateinit var layBottomCardContainer: View

    @BindView(R.id.scroll_view)
    internal lateinit var scrollView: View

    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: BadgeImageView

    @BindView(R.id.tv_username)
    lateinit var tvUsername: TextView

    @BindView(R.id.tv_comment_content)
    lateinit var tvCommentContent: TextView

    @BindView(R.id.lay_comment_content)
    internal lateinit var layCommentContent: View

    @BindView(R.id.iv_comment_pic)
    lateinit var ivCommentPic: CropImageView

    @BindView(R.id.iv_msg_pic)
    lateinit var ivMsgPic: ImageView

    @BindView(R.id.iv_msg_pic_icon)
    lateinit var ivMsgPicIcon: ImageView

    @BindView(R.id.lay_msg_pic)
    internal lateinit var layMsgPic: View

    @BindView(R.id.lay_reply_comment)
    internal lateinit var layReplyComment: View

    @BindView(R.id.tv_reply_comment_content)
    lateinit var tvReplyCommentContent: TextView

    @BindView(R.id.tv_bottom_card_title)
    lateinit var tvBottomCardTitle: TextView

    @BindView(R.id.tv_bottom_card_content)
    lateinit var tvBottomCardContent: TextView

    /**
     * A missing "comment" extra leaves the field null and yields false.
     */
    override fun checkIntent(intent: Intent): Boolean {
        comment = intent.getParcelableExtra("comment")
        return comment != null
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        toolbar.title = "分享评论卡片"
    }

    override fun setupContent() {
        super.setupContent()
        DialogUtil.showLoadingDialog(this)
        // INVISIBLE rather than GONE, so the block still takes part in layout and can be measured,
        // but is not seen while its margins are adjusted later in attachLayoutListener.
        layCommentContent.visibility = View.INVISIBLE
        //background
        ViewDecorator.newCornerFill(R.color.white)
            .setRadius(15f)
            .bind(layContentContainer)
        // Both the fill and the shadow use radius 15, so the shadow outline follows the rounded
        // background.
        ViewDecorator.newShadow()
            .setCornerRadius(15f)
            .bind(layContentContainer)
        comment?.run {
            // Comment binding and the layout listener run only after the target message arrives
            // or fails to load, so the first layout change measures the complete card with both
            // halves filled in. The loading dialog shown at the start stays up until then.
            val finishCard = {
                bindComment()
                attachLayoutListener()
                DialogManager.dismissAll(this@ShareCommentCardActivity)
            }
            // The request is auto-disposed with the activity. The error handler also calls
            // finishCard, so a failed load still shows the comment, just without a bound bottom
            // card.
            MessageApi.getMessageByTarget(targetId, targetType)
                .doOnNext {
                    // A message that is neither official nor UGC binds no bottom card, but the
                    // comment is still finished.
                    if (it is OfficialMessage) {
                        bindOfficialCard(it)
                    } else if (it is UgcMessage) {
                        bindUgcCard(it)
                    }
                    finishCard()
                }
                .`as`(RxUtils.autoDispose(this@ShareCommentCardActivity))
                .subscribe({}, { finishCard() })
        }
    }


    private fun bindComment() {
        comment?.run {
            AvatarLoader.loadAvatar(user, ivAvatar, AvatarOption.newOpt().apply {
                topOffset = dip(4f)
                backgroundColor = R.color.white
                isCircle = true
            })
            tvUsername.text = screenName()
            // The comment text is passed through truncate with both limits set to 200 before
            // display.
            val truncateContent = truncate(textContent, 200, 200)
            // The text and size are applied only through the view returned by takeIfVisible when
            // the truncated content is non-empty.
            tvCommentContent.takeIfVisible { truncateContent.isNotEmpty() }
                ?.run {
                    val size = ResUtil.getDimensionPixelSize(R.dimen.text_18)
                    text = truncateContent
                    // Short comments are shown at double size: with text_18 resolving to S pixels,
                    // a 20-character comment renders at 2S, while a 35-character one stays at S.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, if (truncateContent.length < 35) {
                        size * 2
                    } else {
                        size
                    }.toFloat())
                }
            layReplyComment.takeIfVisible { replyToComment != null }
                ?.run {
                    // Reached only after the predicate above saw a non-null replyToComment.
                    tvReplyCommentContent.text = replyToComment!!.content
                }
            bindCommentPic()
        }
    }

    private fun bindCommentPic() {
        // ivCommentPic is also the crop view returned by getCropView, so it is made visible only
        // when the comment has pictures.
        comment?.takeIf { it.hasPic() }
            ?.run {
                ivCommentPic.visibility = View.VISIBLE
                setupPictures(pictures, null, 0)
            }
    }

    private fun bindUgcCard(message: UgcMessage) {
        layBottomCardContainer.visibility = View.VISIBLE
        // These defaults survive when no media branch matches. An empty title then leaves the
        // title view's text untouched, and an empty URL hides the picture area.
        var picUrl: String? = ""
        var title = ""
        var subTitle = ""
        var maskResId = 0
        // Priority is audio link, then video, then picture, then link info; the first match alone
        // decides the picture, the mask icon and the fallback title.
        if (message.hasAudioLink()) {
            picUrl = message.audio!!.thumbnailPicUrl()
            maskResId = R.drawable.ic_personaltab_activity_audio_play
            title = message.audio!!.title
        } else if (message.hasVideo()) {
            // The message's own video is preferred; otherwise the video inside its link info is
            // used.
            picUrl = if (message.hasOriginalVideo()) {
                message.video.picUrl()
            } else {
                message.linkInfo.video.picUrl()
            }
            maskResId = R.drawable.ic_personaltab_activity_video_play
            title = "分享视频"
        } else if (message.hasPic()) {
            // Only the first picture represents the message; a GIF gets a GIF mask icon.
            val picture = message.pictures[0]
            picUrl = picture.preferThumbnailUrl()
            if (picture.isGif()) {
                maskResId = R.drawable.ic_personaltab_activity_gif
            }
            title = "分享图片"
        } else if (message.hasLinkInfo()) {
            picUrl = message.linkInfo.pictureUrl
            title = message.linkInfo.title
        }

        // Message text overrides the media-derived title, e.g. a video post with text shows that
        // text instead of "分享视频".
        if (message.hasContent()) {
            title = message.content
        }
        if (title.isNotEmpty()) {
            tvBottomCardTitle.text = title
        }

        // A topic takes precedence over an answer's question title.
        if (message.hasTopic()) {
            subTitle = message.topic.content
        } else if (message is Answer) {
            subTitle = message.question.title
        }
        bindBottomCardContent(subTitle)
        // picUrl may be null from thumbnailPicUrl; bindMsgPic treats null and empty alike.
        bindMsgPic(picUrl, maskResId)
    }

    private fun bindBottomCardContent(content: String) {
        tvBottomCardContent.takeIfVisible { content.isNotEmpty() }
            ?.run {
                // When a subtitle is present, the title is pinned to the top so both lines fit.
                tvBottomCardTitle.gravity = Gravity.TOP
                text = content
            }
    }

    private fun bindOfficialCard(message: OfficialMessage) {
        layBottomCardContainer.visibility = View.VISIBLE
        bindOfficialMsgPic(message)
        tvBottomCardTitle.text = message.content
        // Official cards always use the topic's content as the subtitle; an empty one leaves the
        // subtitle unshown.
        bindBottomCardContent(message.topic.content)

    }

    private fun bindOfficialMsgPic(message: OfficialMessage) {
        var picUrl: String? = null
        var maskResId = 0
        // Order is video, audio, picture, then link picture. If none matches, the URL stays null
        // and the picture area is not shown.
        when {
            message.hasVideo() -> {
                picUrl = message.video.picUrl()
                maskResId = R.drawable.ic_personaltab_activity_video_play
            }
            message.hasAudio() -> {
                picUrl = message.audio.thumbnailPicUrl()
                maskResId = R.drawable.ic_personaltab_activity_audio_play
            }
            message.hasPic() -> {
                val picture = message.pictures[0]
                picUrl = picture.preferThumbnailUrl()
                if (picture.isGif()) {
                    maskResId = R.drawable.ic_personaltab_activity_gif
                }
            }
            message.hasLinkPic() -> {
                picUrl = message.linkInfo.pictureUrl
            }
        }
        bindMsgPic(picUrl, maskResId)
    }

    private fun bindMsgPic(url: String?, maskResId: Int) {
        layMsgPic.takeIfVisible { !TextUtils.isEmpty(url) }
            ?.let {
                // Rounded corners are always applied; a dark overlay is appended after them only
                // when a mask icon is used.
                val transformations = mutableListOf<Transformation<Bitmap>>(RoundedCornerTransform(this@ShareCommentCardActivity))
                val request = RgGlideRequests.with(this@ShareCommentCardActivity)
                    .asBitmap()
                    .load(url)
                // A maskResId of 0 means no play or GIF icon is set and no overlay is added.
                if (maskResId > 0) {
                    ivMsgPicIcon.setImageResource(maskResId)
                    transformations.add(ColorOverlayTransformation(this@ShareCommentCardActivity, R.color.black_ar15))
                }
                request.transform(*transformations.toTypedArray())
                request.into(ivMsgPic)
            }
    }

    private fun attachLayoutListener() {
        // Acts on the first layout change only and removes itself at once; running again would add
        // the margin delta a second time.
        laySnapshot.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                laySnapshot.removeOnLayoutChangeListener(this)
                // Posting defers the measurement until the current layout pass has finished.
                laySnapshot.post {
                    // Example: with a scroll view 1200 px tall and a snapshot 1000 px tall, the
                    // delta is 200, so 100 is added to both the top and bottom margins, centring
                    // the comment. A snapshot as tall as or taller than the scroll view leaves the
                    // margins unchanged. An odd delta such as 201 adds 100 to each side.
                    val deltaHeight = scrollView.measuredHeight - laySnapshot.measuredHeight
                    if (deltaHeight > 0) {
                        (layCommentContent.layoutParams as ViewGroup.MarginLayoutParams).let {
                            it.topMargin += deltaHeight / 2
                            it.bottomMargin += deltaHeight / 2
                            layCommentContent.requestLayout()
                        }
                    }
                    // Revealed whether or not the margins were changed.
                    layCommentContent.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun getLayoutResId(): Int =
        R.layout.activity_share_comment_card

    /**
     * The comment picture is what the user crops.
     */
    override fun getCropView(): CropImageView =
        ivCommentPic

    override fun getCropTransformation(): Transformation<Bitmap> =
        RoundedCornerTransform(this@ShareCommentCardActivity)

    /**
     * The share link is built from the comment with the "CommentCard" tag; it relies on
     * checkIntent having set the comment.
     */
    override fun shareUrl(): String = AbsHelper.shareLinkForComment(comment!!, "CommentCard")

    override fun getQrSize(): Int = ResUtil.getDimensionPixelSize(R.dimen.share_comment_card_qr_size)

    override fun createShareHelper(): PlatformShareHelper<out ClientItem> = CommentShareHelper(this@ShareCommentCardActivity)

    /**
     * The cast matches the CommentShareHelper created in createShareHelper. The comment is passed
     * with both uploaded image URLs for the chosen platform.
     */
    override fun onFilesReady(platformId: Int, compressedImgUrl: String, originalImgUrl: String) {
        (shareHelper as CommentShareHelper).prepareShare(platformId, comment!!, null, compressedImgUrl, originalImgUrl)
    }

    /**
     * 33 dp of padding around the card.
     */
    override fun getCardPadding(): Int = dip(33)
}
