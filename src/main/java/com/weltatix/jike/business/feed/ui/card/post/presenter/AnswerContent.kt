/*
 * Wraps an Answer and delegates its ContentAbility members to it, but changes the collapsible
 * text. If the answer has a picture, a clickable icon slice is appended, and tapping it opens the
 * answer's first picture. The marked text reuses that same text, while the marks come straight
 * from the answer.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter

import android.text.SpannableStringBuilder
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.data.client.ability.ContentAbility
import com.weltatix.jike.data.client.ability.MarkedContent
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.view.slicetext.SliceTextBuilder
import io.belvinor.jellow.R

class AnswerContent(val answer: Answer) : ContentAbility by answer, MarkedContent {

    override fun collapsibleContent(): SpannableStringBuilder {
        val content = answer.collapsibleContent()

        if (answer.hasPic()) {
            val imageSpan = SliceTextBuilder(R.drawable.ic_feedback_sendpic).run {
                setClickBlock {
                    Navigator.openPicture(it.context, PicturePayload(answer.pictures.first()).withMessage(answer))
                }
                build()
            }
            // The separating space is added only after existing text, so an answer with only a
            // picture shows just the icon.
            if (content.isNotEmpty()) {
                content.append(" ")
            }
            content.append(imageSpan)
        }

        return content
    }

    override fun markContent(): CharSequence = collapsibleContent()

    override fun marks() = answer.marks()

    /**
     * Equality and hashCode both depend only on the wrapped answer, so two wrappers of equal
     * answers match and hash the same.
     */
    override fun equals(other: Any?) = (other as? AnswerContent)?.answer == answer
    override fun hashCode(): Int {
        return answer.hashCode()
    }
}
