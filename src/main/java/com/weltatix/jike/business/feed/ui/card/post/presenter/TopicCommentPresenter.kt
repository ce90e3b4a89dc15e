/*
 * Shows a message's attached comments as a rounded gray block of text rows, each at most two lines
 * and optionally followed by a picture icon. bindComments rebuilds the rows only when a message
 * different from the last bound one arrives. It also makes the whole block open the comment page
 * for that message. createCommentView renders each comment and adds a clickable icon that opens
 * the comment's first picture.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.comment.ui.CommentLaunchParams
import com.weltatix.jike.business.comment.ui.CommentState
import com.weltatix.jike.business.comment.ui.widget.CommentTextRenderer
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.slicetext.SliceTextBuilder
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import com.weltatix.jike.widget.view.slicetext.TextSlice
import io.belvinor.android.sdk.attr.bundleOf
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import kotlin.math.roundToInt

class TopicCommentPresenter(val vh: ExposureViewHolder<*>) {

    @BindView(R.id.lay_comments_container)
    lateinit var layCommentsContainer: ViewGroup

    @BindView(R.id.lay_comments)
    lateinit var layComments: ViewGroup

    private val context = vh.itemView.context

    private var message: Message? = null

    init {
        ButterKnife.bind(this, vh.itemView)
        ViewDecorator
                .newCornerFill(R.color.jike_background_gray)
                .setRadius(8f)
                .bind(layCommentsContainer)
    }

    fun bindComments(message: Message, styleType: StyleType? = null) {
        // Binding an equal message again returns early, so the rows and click handling stay as
        // they were built for it.
        if (message == this.message) {
            return
        }
        // Stored before the empty check, so a message with no comments is also remembered and
        // skipped next time.
        this.message = message
        // comment
        layCommentsContainer.takeIfVisible { message.attachedComments.isNotEmpty() }?.apply {
            RxView.clicks(this).subscribe {
                Navigator.openCommentMessage(context, CommentLaunchParams(message, CommentState(true, true)),
                        bundleOf("SOURCE_UGC_STYLE_TYPE" to styleType))

                // The holder's data is cast to ClientItem here; data of another type makes the
                // cast throw ClassCastException on click.
                ServiceHub.statService.trackClickWithMap(vh.data as ClientItem, "view_comment",
                        mapOf("with_top_comment" to true))
            }
            // Clears rows left from a previous message before adding the new ones.
            layComments.removeAllViews()
            message.attachedComments.forEach {
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                // Only the first row sits flush; later rows get 5dp above, so three comments get
                // margins 0, 5dp and 5dp.
                params.topMargin = if (layComments.childCount == 0) 0 else context.dip(5f)
                layComments.addView(createCommentView(it), params)
            }
        }
    }

    private fun createCommentView(comment: Comment): SliceTextView {
        return SliceTextView(context).apply {
            maxLines = 2
            // The extra spacing is a third of the text_14 pixel size; at 42px that adds 14px per
            // line.
            setLineSpacing(commentTextSize / 3f, 1f)
            ellipsize = TextUtils.TruncateAt.END
            setTag(R.id.slice_text_root_view, layCommentsContainer)
            CommentTextRenderer.renderComment(this, comment)
            if (comment.hasPic()) {
                val textBuilder = SliceTextBuilder(R.drawable.ic_feedback_sendpic).apply {
                    context = this@TopicCommentPresenter.context
                    // The icon size follows the row's text size, rounded to whole pixels.
                    iconSize = textSize.roundToInt()
                    clickBlock = {
                        val picture = comment.pictures.first()
                        Navigator.openPicture(context, PicturePayload(picture)
                                .withMessage(comment)
                        )
                    }
                }
                val list = textBuilder.createSlices().toMutableList()
                // A space slice goes first so the icon does not touch the end of the comment text.
                list.add(0, TextSlice.createSpace())
                appendSlices(list)
            }
        }
    }

    companion object {
        /**
         * Read once for the class and shared by every instance.
         */
        private val commentTextSize = ResUtil.getDimensionPixelSize(R.dimen.text_14)
    }
}
