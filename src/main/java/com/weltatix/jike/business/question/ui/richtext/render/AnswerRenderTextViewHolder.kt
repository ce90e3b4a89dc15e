/*
 * Binds one text block of an answer into a TextView and turns URLs in it into bold dark-blue
 * links. Tapping a link reports the shown text and the URL to the statistics service against the
 * answer.
 */
package com.weltatix.jike.business.question.ui.richtext.render

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.question.answer.TextAnswerItem
import com.weltatix.jike.business.question.ui.richtext.base.BaseAnswerViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.BiCallback
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.textbuilder.TextStyleBuilder
import io.belvinor.jellow.R

class AnswerRenderTextViewHolder(itemView: View) : BaseAnswerViewHolder<TextAnswerItem>(itemView) {

    @BindView(R.id.tvContent)
    lateinit var tvContent: TextView

    override fun setItem(item: TextAnswerItem) {
        super.setItem(item)

        val option = TextStyleBuilder(tvContent, R.color.jike_dark_blue)
                .setReplacements(ContentClickCallback(item))
                .setBold()
        // The text must be in place before linkifyUrls runs, because that call is handed the
        // option that wraps tvContent and works on the view's current text.
        tvContent.text = item.text
        CountFormatter.linkifyUrls(option)
    }

    private class ContentClickCallback(private val item: TextAnswerItem) : BiCallback<String?, String?> {

        /**
         * Runs for each link tap. Either value may be null and is passed into the event map
         * unchanged under the "view_content_url" event.
         */
        override fun call(content: String?, url: String?) {
            trackContentClick(content, url)
        }

        fun trackContentClick(content: String?, url: String?) {
            ServiceHub.statService.trackClickWithMap(
                    item.answer,
                    "view_content_url",
                    mapOf(
                            "content" to content,
                            "url" to url))
        }
    }
}
