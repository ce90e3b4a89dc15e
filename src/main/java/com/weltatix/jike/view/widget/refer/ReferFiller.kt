/*
 * Fills a ReferData holder from a Message, choosing the display text and an optional media-binding
 * lambda by the kind of message. Official messages are handled first, whatever their type; the
 * others branch on the type string and are cast to the matching subclass. A repost with neither
 * text nor picture hands the work to its target by a recursive call. Types not listed mark the
 * data as deleted. Topic text and user are copied last on every path that does not return early.
 */
package com.weltatix.jike.view.widget.refer

import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.data.server.meta.type.message.UserMessage

object ReferFiller {

    fun fillReferData(message: Message, hasDeleted: Boolean, data: ReferData) {
        // A deleted message still gets its deleted flag set before the early return, so the
        // caller sees the state even though no content is filled.
        data.deleted = hasDeleted
        if (hasDeleted) {
            return
        }

        // Official messages always get a media binding, and use the audio info instead of the text
        // when audio is present.
        if (message.isOfficial) {
            data.mediaCondition = { view, subject -> view.bindMessage(message, subject) }
            data.content = if (message.hasAudio()) message.audio!!.info else message.content
        } else when {
            message.type == "ORIGINAL_POST" -> {
                message as OriginalPost
                // Examples: text "hi" gives "name: hi"; a picture only gives "name: 分享了图片"; a link
                // with audio gives "name分享了音乐: 「title」", with no colon after the name in that
                // branch.
                data.content = "${message.user.screenName()}${when {
                    message.hasContent() -> ": ${message.content}"
                    message.hasPic() -> ": 分享了图片"
                    message.hasLinkInfo() -> "分享了${if (message.hasAudio()) "音乐" else "链接"}: 「${message.linkInfo.title}」"
                    else -> ""
                }}"

                // Without any visual or audio part, mediaCondition is left as it was.
                if (message.hasPic() || message.hasLinkPic() || message.hasVideo() || message.hasAudio()) {
                    data.mediaCondition = { view, subject -> view.bindMessage(message, subject) }
                }
            }
            message.type == "REPOST" -> {
                message as Repost
                val hasContent: Boolean = message.hasContent()
                val hasPic: Boolean = message.hasPic()
                // An empty repost of a non-official target shows the target itself, including its
                // deleted state; an official target lends its content and media.
                if (!hasPic && !hasContent) {
                    if (!Message.isOfficial(message.targetType)) {
                        // The referenced target fills the data on its own
                        fillReferData(message.target, message.isTargetDeleted, data)
                        // Returning here skips the topic and user assignment below, so the values
                        // set by the target's call stand.
                        return
                    } else {
                        data.mediaCondition = { view, subject -> view.bindMessage(message.target, subject) }
                        data.content = message.target.content
                    }
                } else {
                    if (hasPic) {
                        data.mediaCondition = { view, subject -> view.bindMessage(message, subject) }
                    }
                    // Example: a picture without text gives "name: 分享图片".
                    data.content = message.user.screenName() + ": " + (if (hasContent) message.content else "分享图片")
                }
            }
            message.type == "QUESTION" -> {
                message as Question
                data.content = message.title
                data.mediaCondition = { view, subject -> view.bindQuestion(message, subject) }
            }
            message.type == "ANSWER" -> {
                message as Answer
                data.content = message.user.screenName() + " 的回答: " + message.content
                if (message.hasPic()) {
                    data.mediaCondition = { view, subject -> view.bindMessage(message, subject) }
                }
            }
            else -> data.deleted = true
        }

        // Unknown types also reach this point, after deleted has been set to true.
        data.topicContent = message.topic?.content
        // Messages that are not a UserMessage leave user null.
        data.user = (message as? UserMessage)?.user
    }
}
