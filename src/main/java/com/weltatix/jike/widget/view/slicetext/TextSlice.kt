/*
 * One run of text with an optional SpanHost, edited in place while SliceTextHelper truncates and
 * ellipsizes. Each edit applies only while the slice is clickable. That means the flag is set, any
 * span is interactive, and the text is not empty. Equality compares text and span only.
 */
package com.weltatix.jike.widget.view.slicetext

import com.weltatix.jike.widget.view.slicetext.span.SpanHost

class TextSlice @JvmOverloads constructor(private var str: String, private var span: SpanHost? = null, private val clickable: Boolean = true) {

    fun isClickable() = clickable && (span?.isInteractive ?: true) && str.isNotEmpty()

    fun append(string: String) {
        str += string
    }

    fun truncate(end: Int) {
        // Ignored when the cut would empty the slice or leave it unchanged.
        if (isClickable() && end >= 1 && end < str.length) {
            str = str.substring(0, end)
        }
    }

    fun dropLastChar() {
        if (isClickable()) {
            // Only reachable with non-empty text, since isClickable requires it.
            str = str.substring(0, str.length - 1)
        }
    }

    fun clearText() {
        if (isClickable()) {
            str = ""
        }
    }

    fun hasText() = str.isNotEmpty()

    /**
     * The copy is built with the default clickable value, not this slice's.
     */
    fun copy() = TextSlice(str, span)

    fun getText() = str

    fun getSpan() = span

    /**
     * clickable is not compared, so slices differing only in that flag are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TextSlice

        if (str != other.str) return false
        if (span != other.span) return false

        return true
    }

    override fun hashCode(): Int {
        var result = str.hashCode()
        result = 31 * result + (span?.hashCode() ?: 0)
        return result
    }

    companion object {

        @JvmStatic
        @JvmOverloads
        fun spaceSlice(clickable: Boolean = true) = TextSlice(" ", clickable = clickable)

        @JvmStatic
        fun createSpace() = spaceSlice()

    }

}
