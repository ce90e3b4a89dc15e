/*
 * Each test seeds server.state with a topic and its subscribers, opens the my-topics screen
 * through Navigator, finds a row by its shown text and touches it. The first test follows a joined
 * topic's row to the page it starts. The second switches to the second tab and checks that the
 * row's join button makes the user a subscriber on the server and relabels itself. Subscriber
 * lists are changed inside server.state.locked, the same lock the final check reads them under.
 */
package com.weltatix.jike.business.main.ui.mytopics

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.weltatix.jike.business.main.ui.topicdetail.TopicActivity
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The my topics screen (MyTopicsActivity): its list of joined topics and its "热门圈子" tab. */
@Config(qualifiers = "w360dp-h640dp")
class MyTopicsTest : AppTest() {

    /**
     * Navigator starts the screen from a plain host Activity opened first. openStarted then opens
     * the intent it started, so the returned Activity is the my-topics screen, not the host.
     */
    private fun openMyTopics(): Activity {
        Navigator.openMyTopics(open(Intent(RuntimeEnvironment.getApplication(), Activity::class.java)))
        return openStarted()
    }

    /**
     * The list row on screen (the view that takes its taps) that shows [text]. The screen is drawn
     * meanwhile, frame by frame as on a phone: a pager slides to a tapped tab as it is drawn.
     */
    private fun rowOf(page: Activity, text: String): View {
        val screen = page.window.decorView
        // The bitmap takes the decor view's width and height, so the view must already be laid
        // out; createBitmap throws if either size is zero.
        val frame = Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
        // The draw step is handed to the shared rowOf to run while the row is sought.
        return rowOf(screen, text) { screen.draw(frame) }
    }

    @Test
    fun aTopicOfTheListOpensItsPage() {
        val me = loginAs("Mo")
        val topic = server.state.addTopic("Birdwatching")
        // Putting Mo's username among the subscribers is what places the topic in Mo's joined
        // list.
        server.state.locked { topic.subscribers += me.username }
        touch(rowOf(openMyTopics(), "Birdwatching"))
        // The row's tap started the topic page, and openStarted opens it so its class can be
        // checked.
        val page = openStarted()
        assertEquals(TopicActivity::class.java, page.javaClass)
        // The title comes from the server after the page opens, so it is waited for.
        waitFor { "Birdwatching" in shownTexts(page.window.decorView) }
    }

    @Test
    fun theDiscoverTabJoinsATopicFromItsRow() {
        val me = loginAs("Pia")
        val topic = server.state.addTopic("Hot air balloons")
        server.state.locked { topic.subscribers += (1..500).map { "fan$it" } }  // the first of "推荐"
        val page = openMyTopics()
        // Tab index 1 is the second tab. Touching the tab's view, rather than setting the pager,
        // makes the pager slide, which is why rowOf draws frames.
        touch(page.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.view)
        val join = rowOf(page, "Hot air balloons").findViewById<TextView>(R.id.tv_topic_subscribe)
        assertEquals("加入", join.text.toString())
        touch(join)
        // Both must hold: the server lists Pia as a subscriber and the label reads "已加入". A label
        // change without the server's record fails.
        waitFor { server.state.locked { me.username in topic.subscribers } && join.text.toString() == "已加入" }
    }
}
