/*
 * Shows a rounded gray box of reply previews under a primary comment, with one SliceTextView of up
 * to three lines per secondary comment. A trailing "共N条回复>" row appears when replyCount exceeds
 * the replies passed in. bindComments reuses child rows across calls, trimming extras and creating
 * missing ones, so the view can be rebound in a list. A tap on the box, or on the count row (which
 * calls performClick), runs the action set by setOnClickAction.
 */
package com.weltatix.jike.business.comment.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.AppResources
import com.weltatix.jike.core.function.VoidCallback
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.view.widget.GradualRelativeLayout
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import com.weltatix.jike.widget.view.slicetext.TextSlice
import com.weltatix.jike.widget.view.slicetext.span.ColorClickSpan
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class ReplyCommentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : GradualRelativeLayout(context, attrs, defStyle) {
    private lateinit var container: LinearLayout
    /**
     * The value -1 means no size was given. createReplyView then fills it lazily from text_14.
     */
    private var textSize = -1
    private val accentColor = context.color(R.color.jike_dark_blue)

    //========Action========//
    private var onClickAction: VoidCallback? = null

    init {
        var pad = 0
        // Attribute index 0 is the padding, which defaults to 10dp, and index 1 is the text size.
        // The indices follow the styleable's order.
        context.obtainStyledAttributes(attrs, AppResources.Styleable.ReplyCommentLayout)
                .apply {
                    textSize = getDimensionPixelSize(1, textSize)
                    pad = getDimensionPixelSize(0, context.dip(10f))

                    recycle()
                }

        ViewDecorator.newCornerFill(R.color.jike_card_gray)
                .setRadius(6f)
                .bind(this)

        container = LinearLayout(context).also {
            addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            it.id = R.id.gradual_mask
            it.orientation = LinearLayout.VERTICAL
            it.setPadding(pad, pad, pad, pad)
        }
    }

    fun setOnClickAction(onClickAction: VoidCallback) {
        this.onClickAction = onClickAction
    }

    fun bindComments(primaryComment: Comment, secondaryComments: List<Comment>) {
        // 如果没有子评论，不展示
        if (primaryComment.replyCount <= 0) return

        // Example: replyCount 5 with 2 secondary comments gives isMoreVisible true and itemCount
        // 3, that is, two reply rows then the count row. replyCount 2 with 2 comments gives
        // itemCount 2 and no count row.
        val isMoreVisible = primaryComment.replyCount > secondaryComments.size
        val itemCount = (if (isMoreVisible) 1 else 0) + secondaryComments.size
        // Surplus rows are cut from the end, so the rows that remain keep their order and are
        // reused.
        if (container.childCount > itemCount) {
            container.removeViews(itemCount, container.childCount - itemCount)
        }
        while (container.childCount < itemCount) {
            val view = createReplyView()

            // Only the first row has no top margin; every later row gets a 5dp top margin.
            container.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply { topMargin = if (container.childCount == 0) 0 else context.dip(5f) })
        }

        // try to show comment content
        val commentCount = itemCount - (if (isMoreVisible) 1 else 0)
        // commentCount equals secondaryComments.size, so the first rows show the comments in list
        // order.
        for (i in 0 until commentCount) {
            val view = container.getChildAt(i)
            val replyView = view as SliceTextView
            replyView.setSlices(with(CommentSlicer) { secondaryComments[i].getContentSlices(replyView) })
        }

        // try to show reply count
        if (isMoreVisible) {
            // The count row is always the last child, right after the comment rows.
            val view = container.getChildAt(container.childCount - 1)
            val replyView = view as SliceTextView
            setReplyCountSlices(replyView, primaryComment.replyCount)
        }

        // try to bind action if need
        RxView.clicks(this).subscribe { onClickAction?.call() }
    }

    private fun createReplyView(): SliceTextView {
        // This runs only when no text size came from the attributes, and only on the first row
        // created.
        if (textSize < 0) {
            textSize = ResUtil.getDimensionPixelSize(R.dimen.text_14)
        }
        return SliceTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this@ReplyCommentLayout.textSize.toFloat())
            maxLines = 3
            // The extra line spacing is a third of the text size; for example, 42px text gets
            // 14px.
            setLineSpacing((this@ReplyCommentLayout.textSize / 3).toFloat(), 1f)
            ellipsize = TextUtils.TruncateAt.END

            setTag(R.id.slice_text_root_view, this@ReplyCommentLayout)
            setTextColor(context.color(R.color.jike_text_dark_gray))
        }
    }

    private fun setReplyCountSlices(replyView: SliceTextView, replyCount: Int) {
        // The count row's span calls performClick, so tapping it goes through the same click
        // handling as the whole box.
        replyView.setSlices(listOf(TextSlice("共${replyCount}条回复>", ColorClickSpan(accentColor, { performClick() }))))
    }
}
