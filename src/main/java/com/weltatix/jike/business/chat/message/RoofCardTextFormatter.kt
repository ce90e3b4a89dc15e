/*
 * Turns each info line of a roof card payload into styled text that starts with a bullet. Every
 * segment marked with double asterisks loses its asterisks, is padded with spaces and is coloured
 * white. Plain text between marks is copied unchanged.
 */
package com.weltatix.jike.business.chat.message

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import com.weltatix.jike.data.server.meta.chat.message.RoofCardChatMessage
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

object RoofCardTextFormatter {

    fun formatInfos(context: Context, payload: RoofCardChatMessage.RoofCardPayload): List<CharSequence> {
        return payload.infos.map { text ->
            val builder = SpannableStringBuilder().append("∙ ")
            var lastIndex = 0
            // Non-greedy matching pairs each opening mark with the nearest closing one: "a **b**
            // c" becomes "∙ a  b  c", with " b " in white.
            boldPattern.findAll(text).forEach {
                builder.append(text.substring(lastIndex, it.range.start))
                val colorSpan = ForegroundColorSpan(context.color(R.color.white))
                val start = builder.length
                // A mark at the very start of the line gets no leading space, so no blank appears
                // right after the bullet.
                if (it.range.start > 0) {
                    builder.append(" ${it.groupValues[1]} ")
                } else {
                    builder.append("${it.groupValues[1]} ")
                }
                builder.setSpan(colorSpan, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                lastIndex = it.range.endInclusive + 1
            }
            if (lastIndex < text.length) {
                builder.append(text.substring(lastIndex, text.length))
            }
            return@map SpannedString.valueOf(builder)
        }
    }

    private val boldPattern = Regex("""\*\*(.*?)\*\*""")

}
