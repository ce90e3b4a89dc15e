/*
 * Fills the quoted-message block in the share view. It first sets the text and time, then the
 * parts for one message type. A Repost gets its target, a valid replied-to comment and pictures.
 * An OriginalPost gets a disabled link card. Pictures are not loaded here: they go to the
 * callback, which can draw them into imageView. The callback must therefore be set before
 * bindRefer runs, or the pictures are dropped.
 */
package com.weltatix.jike.business.sso.ui.ugc

import io.belvinor.jellow.R

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.comment.CommentHelper
import com.weltatix.jike.business.feed.ui.widget.LinkInfoLayout
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.view.widget.refer.MessageReferLayout
import com.weltatix.jike.widget.view.CropImageView
import io.belvinor.android.sdk.core.view.takeIfVisible

/**
 * a presenter to bind refer message to view
 */
class ShareUgcReferPresenter(activity: RgGenericActivity<*>) : UgcSharePresenter(activity) {
    @BindView(R.id.lay_container_refer)
    lateinit var layContainerRefer: View
    @BindView(R.id.tv_refer_time)
    lateinit var tvReferTime: TextView
    @BindView(R.id.lay_container_refer_cell)
    lateinit var layContainerReferCell: View
    @BindView(R.id.lay_message_refer)
    lateinit var layMessageRefer: MessageReferLayout
    @BindView(R.id.tv_refer_comment_content)
    lateinit var tvReferCommentContent: TextView
    @BindView(R.id.lay_refer_reply_comment)
    lateinit var layReferReplyComment: View
    @BindView(R.id.tv_refer_reply_comment_content)
    lateinit var tvReferReplyCommentContent: TextView
    @BindView(R.id.iv_refer_comment_pic)
    lateinit var ivReferCommentPic: CropImageView
    @BindView(R.id.lay_link_info)
    lateinit var layLinkInfo: LinkInfoLayout


    /**
     * Exposed so the code receiving pictures through the callback can load them into this view.
     */
    val imageView: CropImageView
        get() = ivReferCommentPic

    private var picturesCallback: ((List<Picture>) -> Unit)? = null

    /**
     * Null by default; passing null stops picture delivery.
     */
    fun setPicturesCallback(callback: ((List<Picture>) -> Unit)?) {
        picturesCallback = callback
    }
    fun bindRefer(ugcMessage: UgcMessage) {
        layContainerRefer.visibility = View.VISIBLE
        // A message with content uses it. An OriginalPost without content gets a fixed label. Any
        // other message gets an empty string, which also keeps the time from being shown below.
        val contentText = if (ugcMessage.hasContent()) {
            ugcMessage.content
        } else if (ugcMessage is OriginalPost) {
            "分享链接"
        } else {
            ""
        }
        tvReferCommentContent.takeIfVisible { contentText.isNotEmpty() }?.apply {
            text = contentText
        }
        tvReferTime.takeIfVisible { contentText.isNotEmpty() }?.apply {
            text = formatDate(ugcMessage.createdAt.millis)
        }

        // Drops the cell's padding when it will hold neither text nor a picture.
        if (contentText.isEmpty() && !ugcMessage.hasPic()) {
            layContainerReferCell.setPadding(0, 0, 0, 0)
        }

        if (ugcMessage is Repost) {
            layMessageRefer.visibility = View.VISIBLE
            // Passes the target together with its deleted flag.
            layMessageRefer.bind(ugcMessage.target, ugcMessage.isTargetDeleted)

            val commentRepliedTo = ugcMessage.replyToComment
            // The reply row is shown only for a non-null, valid comment. Otherwise it keeps the
            // visibility it has in the layout.
            if (commentRepliedTo != null && commentRepliedTo.isValid) {
                layReferReplyComment.visibility = View.VISIBLE
                tvReferReplyCommentContent.text = CommentHelper.formatReply(commentRepliedTo)
            }

            // Pictures are handled only for a Repost, and only reach a consumer if
            // setPicturesCallback was called earlier.
            if (ugcMessage.hasPic()) {
                ivReferCommentPic.visibility = View.VISIBLE
                picturesCallback?.invoke(ugcMessage.pictures)
            }
        }

        if (ugcMessage is OriginalPost) {
            layLinkInfo.visibility = View.VISIBLE
            layLinkInfo.bindMessage(ugcMessage)
            // The link card stays disabled inside this share view.
            layLinkInfo.setEnabled(false)
        }
    }

}
