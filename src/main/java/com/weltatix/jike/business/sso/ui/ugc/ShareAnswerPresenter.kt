/*
 * Fills the answer section of a share card. When the message is an Answer, it shows the answer
 * layout and runs the base class's adjustContentLayout. It loads the first answer picture with
 * center crop and 8f rounded corners, and sets the simplified rich-text content in very dark gray.
 */
package com.weltatix.jike.business.sso.ui.ugc

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class ShareAnswerPresenter(activity: RgGenericActivity<*>) : UgcSharePresenter(activity) {

    @BindView(R.id.lay_share_answer)
    lateinit var layShareAnswer: View
    @BindView(R.id.iv_answer_pic)
    lateinit var ivAnswerPic: ImageView
    @BindView(R.id.tv_answer_content)
    lateinit var tvAnswerContent: TextView

    override fun bind(ugcMessage: UgcMessage) {
        // A message that is not an Answer returns before any view is touched, so the answer
        // section keeps the state it has in the layout.
        if (ugcMessage !is Answer) {
            return
        }
        layShareAnswer.setVisibleOrGone { true }

        adjustContentLayout()
        // The image load runs only on a non-null takeIfVisible result tied to hasPic(), so
        // pictures.first() is reached only for answers that report a picture.
        ivAnswerPic.takeIfVisible {
            ugcMessage.hasPic()
        }?.let {
            RgGlideRequests.with(activity)
                    .load(ugcMessage.pictures.first().picUrl)
                    .centerCrop()
                    .transform(RoundedCornerTransform(activity, 8f))
                    .into(it)
        }
        tvAnswerContent.setTextColor(activity.color(R.color.text_very_dark_gray))
        tvAnswerContent.text = ugcMessage.richTextContent.simplifyContent

    }
}
