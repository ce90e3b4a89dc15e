/*
 * A rounded card that previews a question: a title, optional text, an optional picture grid and a
 * close button whose clicks callers observe. The layout is inflated and bound in the constructor.
 * In the layout editor, binding and decoration are skipped, so the bound fields stay uninitialized
 * there.
 */
package com.weltatix.jike.business.question.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.personalupdate.domain.QuestionPreviewData
import com.weltatix.jike.view.widget.GradualRelativeLayout
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R
import io.reactivex.Observable

class QuestionPreviewLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0)
    : GradualRelativeLayout(context, attrs, defStyle) {

    @BindView(R.id.ivClose)
    lateinit var ivClose: View
    @BindView(R.id.layPicture)
    lateinit var layPicture: FlowPictureLayout
    @BindView(R.id.tvContent)
    lateinit var tvContent: TextView
    @BindView(R.id.tvQuestion)
    lateinit var tvQuestion: View
    @BindView(R.id.tvTitle)
    lateinit var tvTitle: TextView

    init {
        initViews()
    }

    private fun initViews() {
        View.inflate(context, R.layout.layout_question_preview, this)
        // This early return leaves every lateinit field unset, so setData and closeClicks must not
        // be used in edit mode.
        if (isInEditMode) {
            return
        }

        ButterKnife.bind(this)

        cornerRadius = context.dip(4).toFloat()
        ViewDecorator.newCornerFill(R.color.jike_yellow).bind(tvQuestion)
        ViewDecorator.newCornerFill(R.color.jike_background_gray).bind(this)
    }

    fun setData(data: QuestionPreviewData) {
        tvTitle.text = data.title
        tvContent.text = data.content
        // An empty list is still passed on, so any earlier thumbnails are removed along with it.
        layPicture.setData(data.pics)

        // Text and pictures are hidden when empty, while the title is always shown. A null content
        // counts as empty.
        tvContent.setVisibleOrGone { !data.content.isNullOrEmpty() }
        layPicture.setVisibleOrGone { data.pics.isNotEmpty() }
    }

    /**
     * Each call wraps a fresh click stream on the close button. This class does not act on the tap
     * itself.
     */
    fun closeClicks(): Observable<Any> = RxView.clicks(ivClose)
}
