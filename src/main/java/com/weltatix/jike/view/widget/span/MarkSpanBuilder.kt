/*
 * Splits marked content into plain text and mark parts, in content order, either as a slice list
 * or as one spannable. In both forms each matched mark's origin text is replaced by its
 * replacement text carrying a MarkSpan.
 */
package com.weltatix.jike.view.widget.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import com.weltatix.jike.data.client.ability.MarkedContent
import com.weltatix.jike.data.server.meta.Mark
import com.weltatix.jike.widget.view.slicetext.SliceTextHelper.Companion.toSlices
import com.weltatix.jike.widget.view.slicetext.TextSlice

object MarkSpanBuilder {

    /**
     * 将内容拆分为文本片段，Mark 部分生成 [MarkSpan]
     * @param data 包含 Mark Span 的内容
     * @param color Span 颜色
     */
    @JvmStatic
    fun buildSlices(data: MarkedContent, color: Int): List<TextSlice> {
        val slices = ArrayList<TextSlice>()
        dispatchMarks(data, {
            slices += it.toSlices()
        }, {
            // The mark's replacement, not its origin text, is what appears in the output.
            slices += TextSlice(it.replacement, MarkSpan(color, it))
        })
        return slices
    }

    /**
     * 生成 Mark 部分带 [MarkSpan] 的 SpannableStringBuilder
     * @param data 包含 Mark Span 的内容
     * @param color Span 颜色
     */
    @JvmStatic
    fun buildSpannable(data: MarkedContent, color: Int): SpannableStringBuilder {
        val spanableSb = SpannableStringBuilder()
        dispatchMarks(data, {
            spanableSb.append(it)
        }, {
            val start = spanableSb.length
            val span = MarkSpan(color, it)
            spanableSb.append(it.replacement)
            // An empty replacement adds no characters, so no span is attached for that mark.
            if (spanableSb.length > start) {
                spanableSb.setSpan(span, start, spanableSb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        })
        return spanableSb
    }

    // 按顺序在内容中查找有效 Mark，依次回调普通文本片段与 Mark
    private fun dispatchMarks(data: MarkedContent, onText: (CharSequence) -> Unit, onMark: (Mark) -> Unit) {
        var searchStart = 0
        val markContentSb = data.markContent()
        // Invalid marks are dropped before matching, so their origin text stays as plain text.
        val validMarks = data.marks().filter { it.isValid }
        for (mark in validMarks) {
            // The search resumes after the previous match, so marks must be listed in content
            // order. For "a X b Y" with marks Y then X, Y is found at 6 and searchStart becomes 7.
            // X is not found after 7, so it is skipped and stays plain text.
            val indexInMark = markContentSb.indexOf(mark.origin, searchStart)
            if (indexInMark > -1) {
                // When a mark starts exactly at searchStart, no empty text piece is emitted.
                if (indexInMark > searchStart) {
                    onText(markContentSb.subSequence(searchStart, indexInMark))
                }
                onMark(mark)
                searchStart = indexInMark + mark.origin.length
            }
        }
        // Emits the text after the last match; empty content produces nothing.
        if (searchStart < markContentSb.length) {
            onText(markContentSb.subSequence(searchStart, markContentSb.length))
        }
    }

}
