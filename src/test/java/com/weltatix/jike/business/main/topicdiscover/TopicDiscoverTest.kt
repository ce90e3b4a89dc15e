/*
 * Drives the topic discovery feed in Robolectric against the test server. Each test logs in and
 * seeds topics and posts in the server state. It then opens the feed fragment through the
 * navigator in the activity that call starts, and marks the fragments user-visible. It polls the
 * decor view tree until the cards it expects appear. One test checks the size and placement of
 * post text inside its card; the other removes a card through its more menu.
 */
package com.weltatix.jike.business.main.topicdiscover

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The topic discovery feed, hosted alone as the app hosts its fragments (RgFragHubActivity). */
@Config(qualifiers = "w360dp-h640dp")
class TopicDiscoverTest : AppTest() {

    @Test
    fun headlinePostCardsShowTheirShortAndLongText() {
        val me = loginAs()
        val topic = server.state.addTopic("Night walks")
        // the most joined topic comes first
        server.state.locked { topic.subscribers += (1..1000).map { "walker $it" } }
        val short = "Lanterns by the river"
        val long = "We walked along the river past the old mill and the bridge, then back through the park before the rain came down"
        // The long post is added before the short one, but the checks below match texts by
        // content, so card order does not affect them.
        server.state.addPost(me.username, long, topic.id)
        server.state.addPost(me.username, short, topic.id)
        val app = RuntimeEnvironment.getApplication()
        Navigator.openFragment(app, TopicDiscoverFeedFragment::class.java)
        val page = open(shadowOf(app).nextStartedActivity) as FragmentActivity
        // as the main screen's pager shows its page
        page.supportFragmentManager.fragments.forEach { it.userVisibleHint = true }
        var shown: List<TextView> = emptyList()
        waitFor {
            // Filtering by tvContent, visibility and exact text ignores every other text view, and
            // the wait ends only when both post texts are on screen together.
            shown = page.window.decorView.tree().filterIsInstance<TextView>().filter { it.id == R.id.tvContent && it.isShown && it.text.toString() in setOf(short, long) }
            shown.size == 2
        }
        // each text lies in its card: the short one large, the long one small
        for (text in shown) {
            val card = text.parent as View
            assertTrue(text.height > 0 && text.bottom <= card.height - card.paddingBottom)
            // Dividing the pixel size by scaledDensity turns it back into sp; for example, 40 px
            // at a scaled density of 2 gives 20.
            val size = text.textSize / text.resources.displayMetrics.scaledDensity
            assertTrue(if (text.text.toString() == short) size == 20f else size == 12f)
        }
    }

    @Test
    fun notInterestedFromACardsMoreMenuTakesTheCardOffTheFeed() {
        val me = loginAs()
        for (name in listOf("Harbour lights", "Kite festival")) server.state.addPost(me.username, "Out at $name", server.state.addTopic(name).id)
        val app = RuntimeEnvironment.getApplication()
        Navigator.openFragment(app, TopicDiscoverFeedFragment::class.java)
        val page = open(shadowOf(app).nextStartedActivity) as FragmentActivity
        page.supportFragmentManager.fragments.forEach { it.userVisibleHint = true }
        fun shownTitles() = page.window.decorView.tree().filterIsInstance<TextView>().filter { it.id == R.id.tvTopicTitle && it.isShown }.map { it.text.toString() }
        fun moreButtons() = page.window.decorView.tree().filter { it.id == R.id.ivMore && it.isShown }
        waitFor { moreButtons().size >= 2 }
        // the second card's more button (the first card's lies under the host's toolbar)
        val more = moreButtons()[1]
        // Climbs from the more button through its parents and stops at the first ancestor that
        // holds a topic title, which is taken as that button's card.
        val card = generateSequence(more) { it.parent as? View }.first { it.findViewById<View>(R.id.tvTopicTitle) != null }
        val title = card.findViewById<TextView>(R.id.tvTopicTitle).text.toString()
        touch(more)
        tapInDialog("不感兴趣")
        // Passes once no visible topic title equals the chosen card's; the other card's title
        // differs, so it cannot keep the wait open.
        waitFor { title !in shownTitles() }
    }
}
