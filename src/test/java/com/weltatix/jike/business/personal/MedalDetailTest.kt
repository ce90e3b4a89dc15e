/*
 * Opens the medal detail page through Navigator with one medal and checks that the grid holds six
 * cells. The one real medal is padded with empty cells to fill three rows of two.
 */
package com.weltatix.jike.business.personal

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.personal.ui.MedalDetailActivity
import com.weltatix.jike.data.server.meta.user.Medal
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w360dp-h640dp")
class MedalDetailTest : AppTest() {

    /**
     * Collects the texts of every TextView under v, depth-first.
     */
    private fun texts(v: View): List<String> = when {
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun medalsShowInAGridPaddedToSixCells() {
        loginAs("Max")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // One medal given: 1 real cell plus 5 empty cells makes 6.
        Navigator.openMedalDetail(host, arrayListOf(Medal().apply { name = "Early bird" }))
        val page = Robolectric.buildActivity(MedalDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The grid is the first child of the page's container.
        val list = page.findViewById<ViewGroup>(R.id.lay_container).getChildAt(0) as RecyclerView
        // Items arrive after the first layout, so the medal's name is polled for.
        waitFor { "Early bird" in texts(list) }
        // padded with empty cells to three rows of two
        assertEquals(6, (list.adapter as com.weltatix.jike.core.scaffold.adapter.BaseAdapter<*, *>).dataCount())
    }
}
