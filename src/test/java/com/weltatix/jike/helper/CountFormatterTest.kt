/*
 * Checks CountFormatter's text helpers without the app's startup: URL linkifying through
 * TextStyleBuilder on a real TextView, count and duration formatting, and small string rules. The
 * linkify tests set text on a view, let linkifyUrls rewrite it, and then read back which ranges
 * carry LinkSpan or ForegroundColorSpan. The other tests compare returned strings directly.
 */
package com.weltatix.jike.helper

import android.app.Application
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.weltatix.jike.textbuilder.TextStyleBuilder
import com.weltatix.jike.view.widget.LinkSpan
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The plain Application keeps RgApp's own initialisation out of these tests; resources such as the
 * colour still resolve.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CountFormatterTest {

    private fun linkified(text: String, style: (TextStyleBuilder) -> Unit = {}): Spanned {
        val view = TextView(RuntimeEnvironment.getApplication()).apply { this.text = text }
        // linkifyUrls returns true when it found a URL and replaced the view's text. The style
        // lambda runs on the builder first, so setBold or setStrikethrough decide how the links
        // are drawn.
        assertTrue(CountFormatter.linkifyUrls(TextStyleBuilder(view, R.color.jike_dark_blue).also(style)))
        return view.text as Spanned
    }

    private fun Spanned.spanned(type: Class<*>) = getSpans(0, length, type).map { subSequence(getSpanStart(it), getSpanEnd(it)).toString() }

    @Test
    fun urlsBecomeLinksShownInFullOrAsTheirHost() {
        val full = linkified("see https://www.example.com/a and http://b.org")
        assertEquals("see https://www.example.com/a and http://b.org", full.toString())
        assertEquals(listOf("https://www.example.com/a", "http://b.org"), full.spanned(LinkSpan::class.java))

        // the "bold" style shows a link as its host, without www
        val short = linkified("see https://www.example.com/a now") { it.setBold() }
        assertEquals("see example.com now", short.toString())
        assertEquals(listOf("example.com"), short.spanned(LinkSpan::class.java))
    }

    @Test
    fun struckLinksAreOnlyColouredAndTextWithoutUrlsIsLeftAlone() {
        val struck = linkified("https://b.org") { it.setStrikethrough() }
        assertEquals(emptyList<String>(), struck.spanned(LinkSpan::class.java))
        // A struck-through URL gets a colour span over its text but no LinkSpan.
        assertEquals(listOf("https://b.org"), struck.spanned(ForegroundColorSpan::class.java))

        val view = TextView(RuntimeEnvironment.getApplication()).apply { text = "no links here" }
        assertFalse(CountFormatter.linkifyUrls(TextStyleBuilder(view, R.color.jike_dark_blue)))
        // With no URL found, linkifyUrls returns false and the view keeps its plain text, with no
        // spans.
        assertFalse(view.text is Spanned)
    }

    @Test
    fun countsAndDurationsReadAsTheListsShowThem() {
        assertEquals("9999", CountFormatter.formatCount(9999, false))
        // Ten thousand and up switch to the 万 unit with one decimal, so 12345 becomes 1.2万, while
        // 9999 stays as digits.
        assertEquals("1.2万", CountFormatter.formatCount(12345, false))
        assertEquals("0", CountFormatter.formatCount(-1, false))
        // padded to four characters
        assertEquals("5   ", CountFormatter.formatCount(5, true))
        // A padded zero reads as four spaces rather than 0, unlike the unpadded -1 above, which
        // reads as 0.
        assertEquals("    ", CountFormatter.formatCount(0, true))
        assertEquals("1000000", CountFormatter.formatCappedCount(1000000))
        // The cap sits at one million: 1000000 is still printed in full, and one more becomes
        // 100万+.
        assertEquals("100万+", CountFormatter.formatCappedCount(1000001))
        assertEquals("01:05", CountFormatter.formatDuration(65000))
        // Durations are milliseconds shown as minutes and seconds with no hour field, so 7200000
        // ms is 120 minutes, giving 120:00.
        assertEquals("120:00", CountFormatter.formatDuration(7200000))
    }

    @Test
    fun textRules() {
        // ellipsize cuts only when the text is longer than the first limit. abcdef (6 > 4) keeps 3
        // characters plus ..., while abcd (4) is left whole.
        assertEquals("abc...", CountFormatter.ellipsize("abcdef", 4, 3))
        assertEquals("abcd", CountFormatter.ellipsize("abcd", 4, 3))
        assertTrue(CountFormatter.isBlank(" \t\n"))
        assertFalse(CountFormatter.isBlank(" a "))
        // replaceQueryParam rewrites every occurrence of the name, whatever each value was, and
        // leaves the URL as it is when the name is absent.
        assertEquals("http://x/?a=1&b=9&a=1", CountFormatter.replaceQueryParam("http://x/?a=1&b=2&a=1", "b", "9"))
        assertEquals("http://x/?a=9&b=2&a=9", CountFormatter.replaceQueryParam("http://x/?a=1&b=2&a=3", "a", "9"))
        assertEquals("http://x/?a=1", CountFormatter.replaceQueryParam("http://x/?a=1", "c", "9"))
        // Lines that are empty or hold only whitespace are dropped, and the final newline stays.
        assertEquals("one\ntwo\n", CountFormatter.removeBlankLines("one\n\n  \ntwo\n"))
    }
}
