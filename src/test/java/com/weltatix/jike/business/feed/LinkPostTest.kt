/*
 * Seeds a post with link data on the server, starts the app through the splash, and scrolls the
 * home feed until the post's link card shows. It then opens the post's page from the card's
 * comment button and checks that the page shows the link card too. The page and main screens are
 * torn down by hand, then the main looper is idled so the read marks queued while the cards were
 * seen are sent.
 */
package com.weltatix.jike.business.feed

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import com.weltatix.jike.business.comment.ui.MessageActivity
import com.weltatix.jike.business.launch.ui.SplashActivity
import com.weltatix.jike.business.main.ui.MainActivity
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.view.LoadMoreRecyclerView
import io.belvinor.jellow.R
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A post with a link: its link card in the home feed and on the post's own page. */
class LinkPostTest : AppTest() {

    @Test
    fun linkPostShowsItsLinkCardInTheHomeFeedAndOnItsPage() {
        val me = loginAs()
        val post = server.state.addPost(me.username, "worth a read")
        // Link data is keyed by post id; the title is what both screens are checked for.
        server.state.locked { FeedPostRoutes.feedState(this).linkInfo[post.id] = mapOf("type" to "LINK",
                "title" to "Knitting for beginners", "linkUrl" to "${server.url}/articles/knitting") }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { splash.isFinishing }
        // MainActivity is built from the intent the splash started, as the app itself would open
        // it.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        // the home feed, scrolled to the card (banners and cards of other posts may come first)
        var feed: LoadMoreRecyclerView<*>? = null
        // Searches the whole window for the list whose items hold the post. The search repeats
        // because the lists may appear and fill only after loading.
        waitFor { feed = main.get().window.decorView.tree().filterIsInstance<LoadMoreRecyclerView<*>>().firstOrNull { l -> l.adapter.items.any { (it as? OriginalPost)?.id == post.id } }; feed != null }
        // Scrolls 100 pixels per round until the link title is shown in that list.
        waitFor { "Knitting for beginners" in shownTexts(feed!!) || run { feed!!.scrollBy(0, 100); false } }
        // the card's comment button opens the post's page, which shows the link card too
        val text = feed!!.tree().first { it is TextView && it.text.toString() == "worth a read" && it.isShown }
        // Climbs from the text to the row directly under a RecyclerView and clicks that row's
        // comment button.
        generateSequence(text) { it.parent as? View }.first { it.parent is RecyclerView }.findViewById<View>(R.id.ivComment).performClick()
        var next: Intent? = null
        // Waits until the click has started a screen, whose intent is then built into the page.
        waitFor { next = shadowOf(main.get()).nextStartedActivity; next != null }
        val page = Robolectric.buildActivity(MessageActivity::class.java, next).setup()
        waitFor { "Knitting for beginners" in shownTexts(page.get().window.decorView) }
        // Torn down in reverse order of opening, before the looper is idled below.
        page.pause().stop().destroy()
        main.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))  // the read marks of the cards seen go out
    }
}
