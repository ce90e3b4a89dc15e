/*
 * Checks MarkSpanBuilder on a MarkedContent with three marks. A mark with a title replaces its
 * link with that title and gets a MarkSpan; a mark with an empty title leaves its link as plain
 * text. buildSpannable and buildSlices get the same input, so the slices must split the text at
 * the same bounds as the spans.
 */
package com.weltatix.jike.view.widget.span

import android.app.Application
import android.graphics.Color
import com.weltatix.jike.data.client.ability.MarkedContent
import com.weltatix.jike.data.server.meta.Mark
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MarkSpanBuilderTest {

    /**
     * origin is the link to find in the text, and replacement is the title put in its place.
     */
    private fun mark(origin: String?, title: String?) = Mark().apply { this.origin = origin; replacement = title }

    @Test
    fun validMarksReplaceTheirLinkWithASpannedTitleInOrder() {
        val content = object : MarkedContent {
            override fun markContent() = "read http://t.cn/a, http://t.cn/b and http://t.cn/a"
            // the second mark has no title: invalid, its link stays as it is
            override fun marks() = listOf(mark("http://t.cn/a", "Article"), mark("http://t.cn/b", ""), mark("http://t.cn/a", "Again"))
        }
        val text = MarkSpanBuilder.buildSpannable(content, Color.BLUE)

        assertEquals("read Article, http://t.cn/b and Again", text.toString())
        val spans = text.getSpans(0, text.length, MarkSpan::class.java)
        assertEquals(listOf("Article", "Again"), spans.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })
        // Slices alternate plain text and titles, and the invalid mark's link stays inside the
        // plain slice between them.
        assertEquals(listOf("read ", "Article", ", http://t.cn/b and ", "Again"),
                MarkSpanBuilder.buildSlices(content, Color.BLUE).map { it.getText() })
    }
}
