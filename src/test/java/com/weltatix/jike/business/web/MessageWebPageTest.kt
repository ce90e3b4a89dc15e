/*
 * Opens an official message's source page the way a user reaches it. A topic is created and the
 * message is put straight into the server's posts. Link info marks the message as a supplementary
 * link, and the topic screen's text link then starts WebActivity. Every controller built along the
 * way goes into opened, and the @After hook closes them newest first, then lets the main looper
 * run for a second. The tests read the comment count and collect state of the page's action row,
 * including after a comment on an unrelated post.
 */
package com.weltatix.jike.business.web

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.CookieSyncManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import com.weltatix.jike.business.comment.ui.MessageActivity
import com.weltatix.jike.business.main.ui.topicdetail.TopicActivity
import com.weltatix.jike.business.web.ui.WebActivity
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** A message's source page: the web screen with the message's action row under it. */
@Config(qualifiers = "w360dp-h640dp")
class MessageWebPageTest : AppTest() {

    /**
     * Kept in start order so teardown can walk it backwards.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @After
    fun closeScreens() {
        // runCatching keeps one screen that fails to close from leaving the others open.
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))  // the read marks of the cards seen go out
    }

    /** An official message in a topic of its own. */
    private fun officialMessage(): ServerState.Post {
        val topic = server.state.addTopic("Typography")
        return server.state.locked {
            // The post is built and stored in posts inside the lock, so taking the id and
            // inserting happen as one step.
            ServerState.Post(newId(), "", "Serifs, explained", topic.id, type = "OFFICIAL_MESSAGE").also { posts[it.id] = it }
        }
    }

    /** The web screen that [message]'s "查看原文" opens, on the page of its topic. */
    private fun sourcePageOf(message: ServerState.Post): WebActivity {
        // on a device the WebView provider sets this up as the first WebView starts
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication())
        // Link info is stored under the message id; its linkUrl is the page the web screen will
        // load.
        server.state.locked { FeedPostRoutes.feedState(this).linkInfo[message.id] = mapOf("type" to "LINK", "supplementary" to true,
                "title" to "Serifs", "linkUrl" to "${server.url}/articles/serifs") }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openTopicById(host, message.topicId!!, "test")
        val page = Robolectric.buildActivity(TopicActivity::class.java, shadowOf(host).nextStartedActivity).setup().also { opened += it }
        var source: View? = null
        // Matched by exact text and visibility, and retried until the topic screen has loaded the
        // message.
        waitFor { source = page.get().window.decorView.tree().firstOrNull { it is TextView && it.text.toString() == "查看原文" && it.isShown }; source != null }
        touch(source!!)
        val intent = shadowOf(page.get()).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().also { opened += it }.get()
    }

    @Test
    fun officialMessagesViewSourceOpensTheWebScreenWithItsActions() {
        loginAs("Kit")
        val message = officialMessage()
        // Two different readers comment once each, so the count is 2.
        repeat(2) { server.state.addComment(server.state.addUser("reader $it").username, message.id, "OFFICIAL_MESSAGE", "nice") }
        val web = sourcePageOf(message)
        // the action row under the page counts the message's comments (padded, as the row shows counts)
        waitFor { web.findViewById<TextView>(R.id.tv_comment_count).text.toString().trim() == "2" }
    }

    @Test
    fun anotherPostsNewCommentLeavesThePagesCountAlone() {
        loginAs("Noa")
        val message = officialMessage()
        val reader = server.state.addUser("Rae")
        repeat(2) { server.state.addComment(reader.username, message.id, "OFFICIAL_MESSAGE", "nice") }
        // Three older posts come before Rae's own post, the one the test later comments on.
        repeat(3) { server.state.addPost(reader.username, "older post $it") }
        server.state.addPost(reader.username, "Rae's own post")
        val web = sourcePageOf(message)
        val count = web.findViewById<TextView>(R.id.tv_comment_count)
        waitFor { count.text.toString().trim() == "2" }
        // the page's comments, a commenter's profile, one of their posts commented on
        touch(web.findViewById(R.id.iv_comment))
        val comments = Robolectric.buildActivity(MessageActivity::class.java, shadowOf(web).nextStartedActivity).setup().also { opened += it }.get()
        val name = rowOf(comments.window.decorView, "Rae")
        // From the name's row, the parents are climbed until one contains the avatar, which is
        // tapped to open the profile.
        touch(generateSequence(name) { it.parent as? View }.firstNotNullOf { it.findViewById<View>(R.id.iv_comment_avatar) })
        // The profile screen's class is taken from the started intent, so the test does not name
        // it.
        val profile = shadowOf(comments).nextStartedActivity.let { Robolectric.buildActivity(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it) }.setup().also { opened += it }.get()
        var post: View? = null
        waitFor { post = profile.window.decorView.tree().firstOrNull { it is TextView && it.text.toString() == "Rae's own post" && it.isShown }; post != null }
        val icon = generateSequence(post) { it.parent as? View }.firstNotNullOf { it.findViewById<View>(R.id.ivComment) }
        val list = generateSequence(post) { it.parent as? View }.first { it is RecyclerView } as RecyclerView
        // the posts list scrolls until the post's action row is on screen
        waitFor { IntArray(2).also(icon::getLocationInWindow)[1] + icon.height <= profile.window.decorView.height || run { list.scrollBy(0, 10); false } }
        touch(icon)
        waitFor { shadowOf(profile).peekNextStartedActivity() != null }
        val reply = Robolectric.buildActivity(MessageActivity::class.java, shadowOf(profile).nextStartedActivity).setup().also { opened += it }.get()
        // A non-empty hint shows the input is set up for the post before any text is typed.
        waitFor { reply.layInput.hintText.isNotEmpty() }
        reply.layInput.setText("Lovely")
        touch(reply.layInput.findViewById(R.id.lay_send))
        // once the new comment shows under that post, the page still counts its own message's comments
        waitFor { reply.window.decorView.tree().any { it is TextView && it !is EditText && it.isShown && it.text.toString() == "Lovely" } }
        // The page still shows 2, the count of its own message's comments.
        assertEquals("2", count.text.toString().trim())
    }

    @Test
    fun aMessageIsCollectedAndUncollectedFromItsSourcePage() {
        val me = loginAs("Lou")
        val message = officialMessage()
        val collect = sourcePageOf(message).findViewById<View>(R.id.lay_collect)
        touch(collect)
        // The test waits for both the server state and the control to be enabled again, so the
        // next tap is not made while a request is still running.
        waitFor { server.state.locked { me.username in message.collectedBy } && collect.isEnabled }
        Thread.sleep(400)  // a second tap within 400 ms is dropped as a double tap
        touch(collect)
        waitFor { server.state.locked { me.username !in message.collectedBy } && collect.isEnabled }
    }
}
