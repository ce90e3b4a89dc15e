/*
 * Turns a list of text slices into spanned text for a TextView and cuts it down to the view's
 * maxLines. Rendering waits until the view has a known width; the layout listener redraws whenever
 * that width changes. When the text overflows and some span past the cut is not interactive,
 * working copies of the slices are truncated at the first hidden character. Clickable slices are
 * then trimmed from the end until an ellipsis fits.
 */
package com.weltatix.jike.widget.view.slicetext

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.ViewGroup
import android.widget.TextView
import com.weltatix.jike.widget.view.slicetext.span.SpanHost
import io.belvinor.android.sdk.collection.contentEquals
import io.belvinor.android.sdk.collection.replace
import io.belvinor.android.sdk.core.view.createStaticLayout

class SliceTextHelper(private val textView: TextView) {

    private val slices = mutableListOf<TextSlice>()
    /**
     * Zero until the first layout, which keeps renderSlices from running.
     */
    private var lastWidth = 0

    init {
        textView.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            if (lastWidth != v.width) {
                lastWidth = v.width
                // Posted so that setting text does not happen inside the layout pass that reported
                // the new width.
                v.post { renderSlices() }
            }
        }
    }

    fun setSlices(slices: List<TextSlice>) {
        // Identical content is skipped, so repeated calls neither re-render nor re-layout.
        if (!this.slices.contentEquals(slices)) {
            this.slices.replace(slices)
            renderSlices()
            textView.layoutParams?.also {
                // A wrap-content width depends on the slices through measureWidth, so the view
                // must be measured again.
                if (it.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    textView.requestLayout()
                }
            }
        }
    }

    fun appendSlices(slices: List<TextSlice>) = setSlices(this.slices + slices)

    fun measureWidth(width: Int): Int {
        return if (slices.isEmpty()) 0
        else {
            // Only the first line's width is returned, so the result is never wider than the width
            // passed in.
            val layout = textView.createStaticLayout(slices.toSpannable(), width)
            layout.getLineWidth(0).toInt()
        }
    }

    private fun renderSlices() {
        if (lastWidth <= 0) {
            return
        }

        if (slices.isEmpty()) {
            return
        }

        applyMaxLines(slices)
    }

    private fun applyMaxLines(slices: List<TextSlice>) {
        val maxLines = textView.maxLines
        // getMaxLines returns -1 when no line limit is set, so the full text is shown.
        if (maxLines < 0) {
            textView.text = slices.toSpannable()
        } else {
            val spannable = slices.toSpannable()
            val layout = textView.createStaticLayout(spannable)
            if (layout.lineCount > maxLines) {
                // The offset of the first character on the line just past the limit. With maxLines
                // 2 on a 3-line layout, this is the start of line index 2.
                val cutIndex = layout.getLineStart(maxLines)
                val spanHosts = spannable.getSpans(cutIndex, spannable.length, SpanHost::class.java)
                // all is true for an empty array, so when no SpanHost lies past the cut the
                // untruncated text is set.
                if (spanHosts.all { it.isInteractive }) {
                    textView.text = spannable
                } else {
                    // Copies keep the stored slices whole, so a later width change can render from
                    // the full text again.
                    slices.map { it.copy() }
                            .truncateAt(cutIndex)
                }
            } else {
                textView.text = spannable
            }
        }
    }

    private fun List<TextSlice>.truncateAt(pos: Int) {
        cutSlicesAt(pos)
        ellipsizeLastSlice()
        textView.text = this.toSpannable()
    }

    /**
     * Shortens the slice that contains cutIndex and empties every slice after it. For slices "ab"
     * and "cdef" with cut 3, "ab" is untouched and "cdef" becomes "c". With cut 2, "ab" matches
     * first, its truncate(2) does nothing, and "cdef" is cleared.
     */
    private fun List<TextSlice>.cutSlicesAt(cutIndex: Int) {
        var pos = 0
        var found = false
        forEach {
            if (found) {
                it.clearText()
            } else {
                val length = it.getText().length
                val end = pos + length
                if (pos <= cutIndex && end >= cutIndex) {
                    found = true
                    val whoseIndex = cutIndex - pos
                    it.truncate(whoseIndex)
                }
                pos = end
            }
        }
    }

    private fun List<TextSlice>.ellipsizeLastSlice() {
        if (fitsMaxLines(this)) {
            return
        }

        // Works backwards. Slices that are not clickable are skipped, and a slice that empties
        // stops being clickable, so trimming moves on to the slice before it.
        for (slice in reversed()) {
            var hasAppended = false
            while (slice.isClickable()) {
                slice.dropLastChar()
                if (fitsMaxLines(this)) {
                    hasAppended = true
                    slice.append("…")
                    break
                }
            }
            if (hasAppended) {
                return
            }
        }
    }

    private fun fitsMaxLines(slices: List<TextSlice>): Boolean {
        val maxLines = textView.maxLines
        if (maxLines < 0) {
            return true
        }
        val spannable = slices.toSpannable()
        val staticLayout = textView.createStaticLayout(spannable)
        return if (staticLayout.lineCount <= textView.maxLines) {
            val ellipsiseWidth = textView.paint.measureText("…")
            // Fits only if there is room for the ellipsis after the last line. For a width of 300,
            // a last line of 280 and an ellipsis of 12, the gap of 20 passes.
            staticLayout.width - staticLayout.getLineWidth(staticLayout.lineCount - 1) > ellipsiseWidth
        } else {
            false
        }
    }

    companion object {

        fun CharSequence.toSlices(): List<TextSlice> {
            // A plain CharSequence becomes one slice with no span.
            val spannable = this as? Spannable ?: return listOf(TextSlice(this.toString()))

            val list = mutableListOf<TextSlice>()
            val nestSet = mutableSetOf<Int>()

            val spans = spannable.getSpans(0, length, SpanHost::class.java)
            spans.forEach {
                val start = spannable.getSpanStart(it)
                // A span that starts before the end of an accepted span is treated as nested and
                // dropped. Text not covered by any SpanHost produces no slice.
                if (nestSet.none { start < it }) {
                    val end = spannable.getSpanEnd(it)
                    nestSet.add(end)
                    list += TextSlice(substring(start, end), it)
                }
            }
            return list
        }

        fun List<TextSlice>.toSpannable(): SpannableStringBuilder {
            return SpannableStringBuilder().apply {
                // Empty slices are skipped, so no span is set over a zero-length range.
                this@toSpannable.filter { it.hasText() }
                        .forEach {
                            val start = length
                            append(it.getText())
                            it.getSpan()?.also { span ->
                                setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                span.spanData
                                        ?.also { spanData ->
                                            setSpan(spanData, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                        }
                            }
                        }
            }
        }
    }
}
