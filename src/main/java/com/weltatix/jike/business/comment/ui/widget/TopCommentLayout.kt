/*
 * Card that shows one top comment: its like count, its text rendered by CommentTextRenderer, and
 * its pictures through a CommentPictureBinder on the grid view. Views come from layout_top_comment
 * and ButterKnife binds them in init. In edit mode setup stops after inflation, which leaves the
 * lateinit fields and picPresenter unset. When the picture binder calls refresh, the listener from
 * setOnCommentChangeListener runs so the owner can react.
 */
package com.weltatix.jike.business.comment.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.business.comment.ui.CommentPictureBinder
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.view.widget.GradualLinearLayout
import com.weltatix.jike.view.widget.grid.GridPicItemView
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class TopCommentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GradualLinearLayout(context, attrs, defStyleAttr) {
    @BindView(R.id.tv_comment_like_count)
    lateinit var tvLikeCount: TextView
    @BindView(R.id.stv_comment_content)
    lateinit var stvCommentContent: SliceTextView
    @BindView(R.id.lay_pic_grid)
    lateinit var layPicGrid: GridPicItemView
    private lateinit var picPresenter: CommentPictureBinder

    private var onCommentChange: (() -> Unit)? = null

    init {
        initView()
    }

    private fun initView() {
        View.inflate(context, R.layout.layout_top_comment, this)

        // Returning here skips binding and picPresenter, so bindComment must not be called in edit
        // mode.
        if (isInEditMode) return

        ButterKnife.bind(this)

        ViewDecorator.newCornerFill(R.color.jike_background_gray).bind(this)
        // The corner radius of 4dp is converted to pixels.
        cornerRadius = context.dip(4f).toFloat()

        // refresh is forwarded to onCommentChange. If no listener has been set, the refresh does
        // nothing.
        picPresenter = object : CommentPictureBinder(layPicGrid) {
            override fun refresh() {
                onCommentChange?.invoke()
            }
        }
        stvCommentContent.setTag(R.id.slice_text_root_view, this)
    }

    @SuppressLint("SetTextI18n")
    fun bindComment(comment: Comment) {
        // For example, a likeCount of 12 shows "12 赞".
        tvLikeCount.text = "${comment.likeCount} 赞"
        picPresenter.bindComment(comment)
        // The apply receiver goes unused, because renderComment is given the view explicitly.
        stvCommentContent.apply { CommentTextRenderer.renderComment(stvCommentContent, comment) }
    }

    fun setOnCommentChangeListener(onCommentChange: () -> Unit) {
        this.onCommentChange = onCommentChange
    }

}
