/*
 * Measures MaxHeightScrollView with a child 500px tall, in a slot exactly 300px wide and at most
 * 1000px high. It does so once with scroll_max_height set to 120px and once with no attributes.
 * The styled view must report 120, its cap. The plain one must report 500, the child's own height.
 */
package com.weltatix.jike.widget.view

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MaxHeightScrollViewTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun measuredHeight(view: MaxHeightScrollView): Int {
        // a scroll view measures its child unbounded, so the child's height is its minimum height
        view.addView(View(context).apply { minimumHeight = 500 },
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // AT_MOST 1000 leaves room for the whole 500px child, so any smaller result must come from
        // the view's own cap.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST))
        return view.measuredHeight
    }

    @Test
    fun styledMaxHeightCapsTheContentAndItsAbsenceLeavesItAlone() {
        // Given in px, the cap resolves to exactly 120 pixels whatever the screen density.
        val capped = Robolectric.buildAttributeSet().addAttribute(R.attr.scroll_max_height, "120px").build()
        assertEquals(120, measuredHeight(MaxHeightScrollView(context, capped)))

        val plain = Robolectric.buildAttributeSet().build()
        assertEquals(500, measuredHeight(MaxHeightScrollView(context, plain)))
    }
}
