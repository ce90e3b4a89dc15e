/*
 * Renders a rounded gray card with a media box and a title, filled either from a message's link
 * info or from a question. After the normal measure pass, onMeasure remeasures the media as a
 * square as tall as the layout and fits the title into the width that is left. Each bind call also
 * subscribes a click handler on the whole layout: the message binding opens the message link, and
 * the question binding runs the caller's block.
 */
package com.weltatix.jike.business.feed.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.view.widget.GradualRelativeLayout
import com.weltatix.jike.view.widget.SingleMultiMediaLayout
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class LinkInfoLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : GradualRelativeLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.lay_media)
    internal lateinit var layMedia: SingleMultiMediaLayout

    @BindView(R.id.tv_title)
    internal lateinit var tvTitle: TextView

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height = measuredHeight
        // Skips remeasuring when the layout is no taller than the media's minimum width, or when
        // the media is already exactly that wide. For example, a height of 80 with a media width
        // of 80 returns early.
        if (height <= layMedia.minimumWidth || layMedia.measuredWidth == height) {
            return
        }
        layMedia.measure(
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        val params = tvTitle.layoutParams as ViewGroup.MarginLayoutParams
        // The title gets the width left beside the square media, minus its start and end margins.
        // For example, a width of 600, a height of 80 and margins of 12 and 12 give 496. Its
        // height is capped at the layout height minus the vertical margins.
        val w = measuredWidth - height - params.marginStart - params.marginEnd
        val h = height - params.topMargin - params.bottomMargin

        tvTitle.measure(
                View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST))
    }

    init {
        View.inflate(context, R.layout.layout_link_info, this)
        ButterKnife.bind(this)

        ViewDecorator.newCornerFill(R.color.jike_item_gray)
                .setRadius(6f)
                .applyTo(this)
        cornerRadius = context.dip(6f).toFloat()
    }

    fun bindMessage(message: Message) {
        val linkInfo = message.linkInfo
        tvTitle.text = linkInfo.title
        layMedia.bindPicUrl(linkInfo.pictureUrl)
        RxView.clicks(this)
                .subscribe { Navigator.openMessageLink(this, message) }
    }

    fun bindQuestion(question: Question, clickBlock: () -> Unit) {
        tvTitle.text = question.title
        layMedia.bindQuestion(question)
        RxView.clicks(this)
                .subscribe { clickBlock() }
    }

}
