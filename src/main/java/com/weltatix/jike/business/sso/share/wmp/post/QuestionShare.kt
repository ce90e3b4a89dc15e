/*
 * Share card for a question: it shows the answer count, uses the question title as the share
 * title, and loads a fixed illustration image as its only render block.
 */
package com.weltatix.jike.business.sso.share.wmp.post

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.sso.share.wmp.CallbackRequestListener
import com.weltatix.jike.business.sso.share.wmp.MessageCard
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.ImageUrlBuilder
import io.belvinor.jellow.R

class QuestionShare(private val question: Question) : MessageCard(question, R.layout.layout_wmp_card_question) {

    @BindView(R.id.ivIllustration)
    lateinit var ivIllustration: ImageView

    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView

    @SuppressLint("SetTextI18n")
    override fun onBind() {
        // The count gets a fixed suffix, so an answerCount of 3 gives "3个回答"; the lint warning for
        // concatenated text is suppressed above.
        tvContent.text = "${question.answerCount}个回答"
    }

    override fun getShareTitle(): String {
        return question.title
    }

    override fun getBlocks(): List<((() -> Unit) -> Unit)> {
        // Unlike the post cards, the parent's blocks are not appended and the memory cache is not
        // skipped; the image URL is built from a fixed key.
        return listOf<((() -> Unit) -> Unit)> {
            RgGlideRequests.with(getIllustrationView()).asBitmap()
                    .load(ImageUrlBuilder.buildImageUrl("illustration_wechatapp_question"))
                    .listener(CallbackRequestListener(it))
                    .withNoTransition()
                    .into(getIllustrationView())
        }
    }

    fun getIllustrationView(): ImageView = ivIllustration
}
