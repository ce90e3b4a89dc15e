/*
 * Formats strings for display: it turns URLs in a TextStyleBuilder's view into clickable or
 * coloured spans, and it offers standalone helpers for counts, durations, truncation, blankness,
 * random strings, query parameters and blank lines. On the link path, either linkify entry picks a
 * pattern and hands it to applyLinks. applyLinks asks buildLinkedText to rebuild the text, which
 * calls appendLink for each match. appendLink uses createLinkSpan unless strikethrough is set. No
 * method keeps state between calls.
 */
package com.weltatix.jike.helper

import android.annotation.SuppressLint
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import com.weltatix.jike.textbuilder.TextStyleBuilder
import com.weltatix.jike.view.widget.LinkSpan
import com.weltatix.jike.widget.view.slicetext.SliceTouchListener
import java.util.Locale
import java.util.Random
import java.util.regex.Pattern

object CountFormatter {

    @SuppressLint("ClickableViewAccessibility")
    private fun applyLinks(option: TextStyleBuilder, pattern: Pattern): Boolean {
        val builder = buildLinkedText(option, option.view.text.toString(), pattern)
        return builder?.let {
            option.view.setOnTouchListener(SliceTouchListener())
            option.view.text = it
            option.setText(option.view.text.toString())
            true
        } ?: false
    }

    private fun buildLinkedText(option: TextStyleBuilder, str: String, pattern: Pattern): SpannableStringBuilder? {
        val builder = SpannableStringBuilder()
        val matcher = pattern.matcher(str)
        // No match anywhere returns null, which applyLinks reports as false.
        if (!(matcher.matches() || matcher.find())) return null
        // matches() or find() has already advanced the matcher, so reset makes the loop's find()
        // start again from the first match.
        matcher.reset()
        val keys = pattern.split(str)
        if (keys.isNotEmpty()) {
            for (key in keys) {
                builder.append(key)
                if (matcher.find()) {
                    appendLink(builder, matcher.group(0), option)
                }
            }
        } else appendLink(builder, str, option)
        return builder
    }

    @JvmStatic
    fun linkifyUrls(option: TextStyleBuilder) = applyLinks(option, RegexPatterns.urlPattern)

    @JvmStatic
    fun linkifyJikeUrls(option: TextStyleBuilder) = applyLinks(option, RegexPatterns.linkPattern)

    private fun appendLink(builder: SpannableStringBuilder, url: String, option: TextStyleBuilder) {
        val display = if (option.bold) {
            val uri = Uri.parse(url)
            // 如果是内网的连接
            if ("127.0.0.1" == uri.host) {
                builder.append(url)
                return
            }
            val host = uri.host!!
            val str = if (host.toLowerCase().startsWith("www.")) {
                host.substring(4)
            } else host
            str
        } else {
            url
        }
        // end is computed before the append, so it equals start plus display.length.
        val end = builder.length + display.length
        val span = if (option.strikethrough)
            ForegroundColorSpan(option.color())
        else {
            createLinkSpan(display, url, option)
        }
        val start = builder.length
        builder.append(display)
        // An empty display would give a zero-length span, so none is set.
        if (display.isNotEmpty())
            builder.setSpan(span, start, end, SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * After LinkSpan's own click handling, passes the shown text and the full URL to
     * option.replacements when that is non-null.
     */
    private fun createLinkSpan(display: String, url: String, option: TextStyleBuilder): LinkSpan {
        return object : LinkSpan(url, option.color(), option.italic) {
            override fun onClick(widget: View) {
                super.onClick(widget)
                option.replacements?.call(display, url)
            }
        }
    }

    /**
     * Zero or negative gives "0", or four spaces when padded; 1 to 9999 prints as is; larger
     * values become tenths of 万, so 12345 gives "1.2万". Padding appends spaces until the string
     * has at least four characters, so 5 becomes "5   ".
     */
    @JvmStatic
    fun formatCount(count: Int, padding: Boolean): String {
        var str = if (count <= 0)
            if (padding) "    " else "0"
        else if (count < 10000)
            count.toString()
        else
            String.format(Locale.US, "%.1f万", count / 10000f)
        if (padding) {
            while (str.length <= 3) {
                str = String.format(Locale.US, "%s ", str)
            }
        }
        return str
    }

    @JvmStatic
    fun formatCappedCount(count: Long) = if (count <= 1000000) {
        count.toString()
    } else {
        "100万+"
    }

    @JvmStatic
    fun ellipsize(text: String?, length: Int, newLength: Int): String {
        // Null gives an empty string. Only text longer than length is cut, keeping newLength
        // characters plus "...", so ("abcdefgh", 5, 3) gives "abc..."; newLength must not exceed
        // the text length or substring throws.
        if (text == null) {
            return ""
        }
        return if (text.length > length) {
            String.format(Locale.US, "%s...", text.substring(0, newLength))
        } else {
            text
        }
    }

    @JvmStatic
    fun isBlank(str: String?): Boolean {
        // Null or empty counts as blank. Otherwise characters at or below ' ' (space and control
        // characters) are trimmed from both ends, and the string is blank when nothing remains, so
        // a lone tab and newline count as blank.
        if (TextUtils.isEmpty(str)) return true
        var start = 0
        var end = str!!.length - 1
        while (start <= end && str[start] <= ' ') {
            start++
        }
        while (end >= start && str[end] <= ' ') {
            end--
        }
        return str.substring(start, end + 1).isEmpty()
    }

    @JvmStatic
    fun randomString(length: Int): String {
        val generator = Random()
        val randomStringBuilder = StringBuilder()
        // Each character is drawn with java.util.Random from the 62 letters and digits; a length
        // of zero or less returns an empty string.
        for (i in 0 until length) {
            randomStringBuilder.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[generator.nextInt(62)])
        }
        return randomStringBuilder.toString()
    }

    /**
     * ms to durationString
     */
    @JvmStatic
    fun formatDuration(duration: Long): String {
        // Milliseconds are truncated to whole seconds and minutes are not folded into hours:
        // 65,000 gives "01:05" and 6,125,000 gives "102:05". Minutes below 100 are padded to two
        // digits.
        val seconds = duration / 1000
        val sec = seconds % 60
        val min = seconds / 60
        val format = if (min >= 100) "%d:%02d" else "%02d:%02d"
        return String.format(Locale.US, format, min, sec)
    }

    @JvmStatic
    fun replaceQueryParam(url: String, key: String, value: String): String {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url
        }
        // The lookbehind accepts key= only at the start or right after ?, & or #, so "pkey=1" is
        // untouched. Each match up to the next & is replaced, so "a?x=1&y=2" with x and 5 gives
        // "a?x=5&y=2"; an absent key leaves the URL unchanged.
        val match = "(?<![^?&#])(${key}=[^&]*)"
        val replace = "$key=$value"
        return Regex(match).replace(url, replace)
    }

    @JvmStatic
    fun removeBlankLines(bio: String): String {
        if (bio.isEmpty()) return bio
        // In multiline mode each line holding only whitespace is removed together with its \n or
        // \r\n; a blank last line with no line break after it stays.
        return Regex("(?m)^\\s*$(\\n|\\r\\n)").replace(bio, "")
    }

}
