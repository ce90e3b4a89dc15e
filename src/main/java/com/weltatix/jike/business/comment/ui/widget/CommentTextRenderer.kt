/*
 * Renders a comment into a SliceTextView at size 14: the author's name and a colon in dark gray,
 * then the text. Unlike CommentSlicer, it adds no reply target and no picture slice.
 */
package com.weltatix.jike.business.comment.ui.widget

import com.weltatix.jike.business.user.SingleUserSliceTextBuilder
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import com.weltatix.jike.widget.view.slicetext.TextSlice
import com.weltatix.jike.widget.view.slicetext.span.ColorClickSpan
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

object CommentTextRenderer {

    fun renderComment(sliceTextView: SliceTextView, comment: Comment) {
        sliceTextView.setTextSize(14f)
        //设置字体颜色
        sliceTextView.setTextColor(sliceTextView.context.color(R.color.jike_text_medium_gray))
        //设计Slice列表
        val slices = mutableListOf<TextSlice>()
        //添加用户名slices
        SingleUserSliceTextBuilder(comment.user).apply {
            setColorRes(sliceTextView.context.color(R.color.jike_text_dark_gray))
        }.toSliceTexts(sliceTextView).let { slices.addAll(it) }
        //添加comment 内容slice
        slices.add(TextSlice(": ", ColorClickSpan(sliceTextView.context.color(R.color.jike_text_dark_gray))))
        // The content slice has no span, so it uses the medium gray text color set on the view
        // above.
        slices.add(TextSlice(comment.textContent))
        //渲染
        sliceTextView.setSlices(slices)
    }
}
