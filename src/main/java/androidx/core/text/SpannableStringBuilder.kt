/*
 * buildSpannedString runs the caller's appends on a fresh mutable builder and returns an immutable
 * copy. inSpans, called inside such a block, marks the range appended by its own block with every
 * span given.
 */
package androidx.core.text

import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE

// core-ktx's span builders (androidx.core.text.buildSpannedString, inSpans); core-ktx itself is
// not in the build, as its androidx.core.view classes clash with the project's own.

/**
 * Builds new string by populating a newly created [SpannableStringBuilder] using the provided
 * [builderAction] and then converting it to [SpannedString].
 */
inline fun buildSpannedString(builderAction: SpannableStringBuilder.() -> Unit): SpannedString {
    val builder = SpannableStringBuilder()
    builder.builderAction()
    return SpannedString(builder)
}

/**
 * Wrap appended text in [builderAction] in [spans]; each span covers the text appended inside it.
 */
inline fun SpannableStringBuilder.inSpans(
    vararg spans: Any,
    builderAction: SpannableStringBuilder.() -> Unit
): SpannableStringBuilder {
    // start is the length before the nested appends, so the spans cover exactly [start, length).
    // For example, length 5 before and 3 chars appended puts the spans on 5..8. With
    // INCLUSIVE_EXCLUSIVE, later text inserted at the start joins the span, and text inserted at
    // the end does not.
    val start = length
    builderAction()
    for (span in spans) setSpan(span, start, length, SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}
