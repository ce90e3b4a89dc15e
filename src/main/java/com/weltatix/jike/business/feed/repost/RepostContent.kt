/*
 * Adapts a Repost to the content and marking abilities. State and marks are forwarded to the
 * repost, and the display text is the repost's own collapsible text with clickable picture icons
 * added around it.
 */
package com.weltatix.jike.business.feed.repost

import android.text.SpannableStringBuilder
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.data.client.ability.ContentAbility
import com.weltatix.jike.data.client.ability.MarkedContent
import com.weltatix.jike.data.server.meta.Mark
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.view.slicetext.SliceTextBuilder
import io.belvinor.jellow.R

class RepostContent(val repost: Repost) : ContentAbility, MarkedContent {

    override fun setState(state: Int) {
        repost.setState(state)
    }

    override fun state(): Int {
        return repost.state()
    }

    override fun collapsibleContent(): SpannableStringBuilder {
        val content = repost.collapsibleContent()

        // Picture icon that opens the message's first picture when clicked
        fun buildPictureLabel(msg: Message): SpannableStringBuilder {
            return SliceTextBuilder(R.drawable.ic_feedback_sendpic)
                    .apply {
                        // Clicking the icon opens the first picture of the message passed in, with
                        // that message attached to the payload.
                        setClickBlock {
                            it.context.run {
                                Navigator.openPicture(this, PicturePayload(msg.pictures.first()).withMessage(msg))
                            }
                        }
                    }
                    .build()
        }

        // Measured before any icon is added, so spaces go in only when the repost has text of its
        // own; for example, empty text with pictures on both the repost and the reply yields two
        // icons with no space between them.
        val hasOtherContent = content.isNotEmpty()
        if (repost.hasPic()) {
            val pictureTag = buildPictureLabel(repost)
            if (hasOtherContent) {
                pictureTag.append(" ")
            }
            // The repost's own picture icon goes in front, so the text "hi" becomes "[icon] hi".
            content.insert(0, pictureTag)
        }

        // A picture on the replied-to comment adds its icon at the end, giving "[icon] hi [icon]"
        // when both have pictures.
        repost.replyToComment?.apply {
            if (hasPic()) {
                if (hasOtherContent) {
                    content.append(" ")
                }
                val pictureTag = buildPictureLabel(this)
                content.append(pictureTag)
            }
        }
        return content
    }

    override fun equals(other: Any?): Boolean {
        // Equality and hashCode both depend only on the wrapped repost, so they stay consistent.
        return (other as? RepostContent)?.repost == this.repost
    }

    override fun hashCode(): Int {
        return repost.hashCode()
    }

    override fun markContent(): CharSequence {
        // Marks apply to the composed text, icons included.
        return this.collapsibleContent()
    }

    override fun marks(): List<Mark> {
        return this.repost.marks()
    }
}
