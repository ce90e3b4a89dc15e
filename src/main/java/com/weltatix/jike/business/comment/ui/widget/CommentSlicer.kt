/*
 * Builds the slice list for one comment line: the author's name, an optional reply marker with the
 * replied-to author, the text after a colon, and a picture icon when the comment has pictures. It
 * is an extension inside an object, so callers such as ReplyCommentLayout reach it through
 * with(CommentSlicer).
 */
package com.weltatix.jike.business.comment.ui.widget

import android.widget.TextView
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.view.widget.span.TrackedUserSpan
import com.weltatix.jike.widget.view.slicetext.SliceTextBuilder
import com.weltatix.jike.widget.view.slicetext.TextSlice
import com.weltatix.jike.widget.view.slicetext.span.ColorClickSpan
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import kotlin.math.roundToInt

object CommentSlicer {

    fun Comment.getContentSlices(tv: TextView, usernameColor: Int? = null): MutableList<TextSlice> {
        val ctx = tv.context
        val accentColor = ctx.color(R.color.jike_blue)
        // The reply target shows only when there is a replyToComment and level is not 2. For
        // example, level 1 renders "A 回复 B: text" and level 2 renders "A: text".
        val showReply = replyToComment != null
                && level != 2

        val slices: MutableList<TextSlice> = mutableListOf(user.let {
            // The author is tagged with content_type COMMENT before its span is built from it.
            it.putEventProperty("content_type", "COMMENT")
            // usernameColor is a color resource id. When it is given, the name gets a plain
            // ColorClickSpan in that color instead of the accent TrackedUserSpan.
            TextSlice(it.screenName(), usernameColor?.let { c -> ColorClickSpan(ctx.color(c)) } ?: TrackedUserSpan(accentColor, it))
        })
        if (showReply) {
            slices.add(TextSlice(" 回复 "))
            replyToComment?.let {
                it.user.putEventProperty("content_type", "COMMENT")
                slices.add(TextSlice(it.user.screenName(), TrackedUserSpan(accentColor, it.user)))
            }
        }
        slices.add(TextSlice(": ${textContent}"))
        if (hasPic()) {
            val binder = SliceTextBuilder(R.drawable.ic_feedback_sendpic)
            binder.context = ctx
            // The icon is sized to the view's text size in pixels, rounded.
            binder.iconSize = tv.textSize.roundToInt()
            // Tapping the icon opens the first picture with this comment attached.
            binder.clickBlock = { Navigator.openPicture(binder.context, PicturePayload(pictures.first()).withMessage(this)) }
            val picsSlice = binder.createSlices().toMutableList()
            // A space slice goes ahead of the icon slices so the icon does not touch the text.
            picsSlice.add(0, TextSlice.spaceSlice())
            slices.addAll(picsSlice)
        }
        return slices
    }

}
