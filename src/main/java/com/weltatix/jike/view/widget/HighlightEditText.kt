/*
 * A text field that highlights mentions and hashtags with coloured spans and keeps each one
 * behaving as a single unit. Its text watcher drives everything: typing a lone '@' opens a user
 * picker; deleting right after a mention removes the whole mention; any other edit sends the text
 * to MentionApi and replaces the returned keys with their values, adding spans over them. After
 * each edit, spans whose text no longer reads as a trigger, the name and a space are dropped.
 * onSelectionChanged then moves the caret or selection so it never lands inside a span.
 */
package com.weltatix.jike.view.widget

import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.annotation.ColorInt
import com.weltatix.jike.AppResources
import com.weltatix.jike.business.mention.MentionLauncher
import com.weltatix.jike.core.click.view.PasteSafeEditText
import com.weltatix.jike.core.lifecycle.SimpleTextWatcher
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.helper.SignalTrigger
import com.weltatix.jike.helper.disposeSafely
import com.weltatix.jike.model.api.MentionApi
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.jellow.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlin.math.max

class HighlightEditText : PasteSafeEditText {

    private var highlightColor = context.color(R.color.jike_blue)
    private val trigger = SignalTrigger()
    /**
     * The watcher is registered only in parseAttrs, which runs in the constructor body, so by then
     * the fields declared below it (disposable, lastText) are initialised.
     */
    private val textWatcher = object : SimpleTextWatcher() {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            disposable.disposeSafely()

            if (count == 1 && s!![start] == '@') {
                // open mention dialog
                openMentionPicker()
            }

            // lastText is the text before this change, so a shorter text means a deletion.
            if (lastText.length > text.length) {
                // The range is the one character before the caret, where the deleted trailing
                // space or letter of a mention was.
                val start = selectionStart - 1
                val end = selectionStart
                if (start >= 0) {
                    val mentionSpan = text
                            .getSpans(start, end, MentionSpan::class.java)
                            .firstOrNull()

                    if (mentionSpan != null) {
                        // For "@bob x" with the span on 0..4, deleting the space leaves "@bobx"
                        // with the caret at 4: deleteStart = 4 - 3 - 1 = 0, so "@bob" is removed
                        // and "x" remains.
                        val deleteStart = max(selectionStart - mentionSpan.name().length - 1, 0)
                        val deleteEnd = selectionStart
                        text.removeSpan(mentionSpan)
                        text.delete(deleteStart, deleteEnd)
                        // Posted so the caret is set after the current text-change pass has
                        // finished.
                        post { setSelection(deleteStart) }
                    }
                }
            } else {
                fetchHighlights()
            }
            updateMentionSpans()

            // Saved last so the next change compares against the text after this method's own
            // edits.
            lastText = text.toString()
        }
    }
    private var fetching = false
    private var disposable: Disposable? = null
    private var lastText = text.toString()
    var mentionEnabled = true
    var hashTagEnabled = true

    override fun getText(): Editable {
        return super.getText()!!
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        parseAttrs(attrs)
    }

    private fun parseAttrs(attrs: AttributeSet?) {
        useAttrs(attrs, AppResources.styleable.HighlightEditText) {
            val color = getColor(0, -1)
            if (color != -1) {
                highlightColor = color
            }
        }
        addTextChangedListener(textWatcher)

        val manifest = DcConfigManager.getManifest()
        // The manifest setting overrides the default above; hashTagEnabled keeps its default.
        mentionEnabled = !manifest.base.mention.disabled
    }

    private fun openMentionPicker() {
        //feature toggle control
        if (!mentionEnabled) {
            return
        }

        MentionLauncher.pickUser(context)
                .map { it.screenName() }
                .compose(trigger.asTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    KeyboardUtil.showKeyboard(this@HighlightEditText)
                }
                .subscribe {
                    // The picked name is inserted at the caret with a trailing space, which is the
                    // form isMentionAt expects.
                    text.insert(selectionStart, "$it ")
                }
    }


    private fun fetchHighlights() {
        // Blank text is never sent, and no request starts while results are being applied.
        if (text.isBlank() || fetching) {
            return
        }

        val startText = text.toString()
        disposable = MentionApi.fetchMentionAndHashtagEntities(startText,
                mention = mentionEnabled,
                hashTag = hashTagEnabled)
                .compose(trigger.asTransformer())
                .map { it.data }
                .filter { it.isNotEmpty() }
                .subscribe {
                    fetching = true
                    it.forEach {
                        // Positions are searched in the live text, so earlier replacements of a
                        // different length are already taken into account.
                        var start = text.indexOf(it.key)
                        // The next search starts at valueEnd, so a value that contains its own key
                        // is not matched again.
                        while (start != -1) {
                            val end = start + it.key.length
                            //not valid position
                            if (end > text.length) {
                                start = text.indexOf(it.key, end)
                                continue
                            }
                            // The key's range is replaced, and the span covers the inserted value.
                            text.replace(start, end, it.value)
                            val valueEnd = start + it.value.length
                            // A value is treated as a hashtag only if it contains '#'; otherwise
                            // it gets a MentionSpan.
                            applyMentionSpan(start, valueEnd, it.value.toString().contains('#'))

                            start = text.indexOf(it.key, valueEnd)
                        }
                    }
                    fetching = false
                }
    }

    private fun applyMentionSpan(start: Int, end: Int, isHashTag: Boolean) {
        // A value of two characters or fewer throws IllegalArgumentException here.
        require(end - start > 2) { "Mention string format must be '@xxx ' " }

        // The name skips the leading trigger character and the trailing space: for "@bob " at
        // 10..15 it is "bob", and the span covers 10..14, leaving the space outside it.
        val name = text.subSequence(start + 1, end - 1).toString()
        if (end > start) {
            val span = if (isHashTag) {
                HashTagSpan(name, highlightColor)
            } else {
                MentionSpan(name, highlightColor)
            }
            text.setSpan(span, start, end - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun updateMentionSpans() {
        val spans = text.getSpans(0, text.length, MentionSpan::class.java)
        spans.forEach {
            // The +1 puts the trailing space back into the checked range, so a span on 10..14
            // named "bob" survives only if text 10..15 is "@bob " or "#bob ".
            if (!isMentionAt(text.getSpanStart(it), 1 + text.getSpanEnd(it), it.name())) {
                text.removeSpan(it)
            }
        }
    }

    private fun isMentionAt(start: Int, end: Int, name: String): Boolean {
        if (text.length < end) {
            return false
        }
        // Both trigger characters are accepted, so a HashTagSpan, which is also a MentionSpan,
        // passes this check too.
        return triggers.map { "$it$name " }
                .contains(text.subSequence(start, end).toString())
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        if (selStart == selEnd) {
            // A collapsed caret inside a span jumps to its nearer edge: for a span on 10..14,
            // spanEnd counts the space as 15 and the midpoint is 12, so caret 11 goes to 10 and
            // caret 13 goes to 15.
            val span = text.getSpans(selStart, selStart, MentionSpan::class.java).lastOrNull()
            if (span != null) {
                val spanStart = text.getSpanStart(span)
                val spanEnd = text.getSpanEnd(span) + 1
                val newSelStart = when {
                    selStart < (spanStart + spanEnd) / 2 -> spanStart
                    else -> spanEnd
                }
                if (newSelStart != selStart) {
                    // setSelection calls back into this method with the moved value, so returning
                    // avoids reporting the old selection.
                    super.setSelection(newSelStart)
                    return
                }
            }
        } else {
            // A range selection grows outward so it covers whole spans at both ends, including the
            // trailing space after the end span.
            val spanStart = text.getSpans(selStart, selStart, MentionSpan::class.java).lastOrNull()
            val newSelStart = when {
                spanStart != null && text.getSpanEnd(spanStart) > selStart -> text.getSpanStart(spanStart)
                else -> selStart
            }
            val spanEnd = text.getSpans(selEnd, selEnd, MentionSpan::class.java).lastOrNull()
            val newSelEnd = when {
                spanEnd != null && text.getSpanStart(spanEnd) < selEnd -> text.getSpanEnd(spanEnd) + 1
                else -> selEnd
            }
            if (newSelStart != selStart || newSelEnd != selEnd) {
                super.setSelection(newSelStart, newSelEnd)
                return
            }
        }
        super.onSelectionChanged(selStart, selEnd)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        emitOnDetach()
    }

    private fun emitOnDetach() {
        // This is the signal for the trigger whose transformer the picker and entity streams are
        // composed with.
        trigger.emitSignal()
    }

    /**
     * name() holds the name without the trigger character and without the space.
     */
    open class MentionSpan(private val text: String, @ColorInt private val color: Int) : ForegroundColorSpan(color) {
        fun name() = text
    }

    class HashTagSpan(text: String, @ColorInt color: Int) : MentionSpan(text, color)

    companion object {
        private val triggers = listOf('@', '#')
    }
}
