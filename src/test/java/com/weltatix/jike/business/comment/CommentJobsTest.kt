/*
 * Tests the comment screens of a post against the shared server state: each test logs in, seeds
 * comments in the state, drives the screens with taps and typed text, and checks both what the
 * rows show and what the state records. openPost adds the post and opens MessageActivity for it,
 * setting the post field that comment() and later checks read, so post must be set before
 * comment() runs. The detail, conversation and picker screens are reached as activities the
 * previous screen started.
 */
package com.weltatix.jike.business.comment

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.routes.ChatRoutes
import com.weltatix.jike.business.chat.ChatPartTest
import com.weltatix.jike.business.comment.ui.CommentConversationActivity
import com.weltatix.jike.business.comment.ui.CommentDetailActivity
import com.weltatix.jike.business.comment.ui.CommentListActivity
import com.weltatix.jike.business.comment.ui.CommentLaunchParams
import com.weltatix.jike.business.comment.ui.MessageActivity
import com.weltatix.jike.business.comment.ui.PersonalUpdate2MessageActivity
import com.weltatix.jike.business.search.ui.SearchSingleModeActivity
import com.weltatix.jike.global.Navigator
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// a phone-sized screen: the post and its comments show under the page's bar
@Config(qualifiers = "w360dp-h640dp")
class CommentJobsTest : ChatPartTest() {

    /**
     * Set by openPost, or directly when the screen comes from a link; reading it before then
     * throws.
     */
    private lateinit var post: ServerState.Post

    /** Opens the comments of a new post as the feed does; [seed] runs before the screen loads. */
    private fun openPost(seed: (ServerState.Post) -> Unit = {}): MessageActivity {
        post = state.addPost(state.addUser("author").username, "first post")
        // Runs after the post exists but before the screen opens, so seeded comments arrive in the
        // first load.
        seed(post)
        val screen = launch<MessageActivity> { Navigator.openCommentMessage(it, CommentLaunchParams(post.id, "ORIGINAL_POST")) }
        // the input is set up once the post has loaded
        waitFor { screen.layInput.hintText.isNotEmpty() }
        return screen
    }

    /**
     * Taps send without waiting for the server; callers wait on the row or on the state.
     */
    private fun CommentListActivity.send(text: String) {
        layInput.setText(text)
        touch(layInput.findViewById(R.id.lay_send))
    }

    /** The row showing [text], its list scrolled until the row lies wholly in the list's frame. */
    private fun Activity.rowInView(text: String): View {
        var row: View? = null
        // Each pass looks the row up again. If it lies inside its parent, the wait ends. Otherwise
        // every list scrolls 60 px, and the pass returns false. A row whose top is at -30 scrolls
        // up by 60, and a row not found yet scrolls down.
        waitFor {
            row = runCatching { row(text) }.getOrNull()
            row?.let { it.top >= 0 && it.bottom <= (it.parent as View).height } == true ||
                    run { views<RecyclerView>().forEach { list -> list.scrollBy(0, if ((row?.top ?: 0) < 0) -60 else 60) }; false }
        }
        return row!!
    }

    /**
     * Needs post set; replyTo, when given, makes the new comment a reply to that comment's id.
     */
    private fun comment(author: ServerState.User, content: String, replyTo: ServerState.Comment? = null) =
            state.addComment(author.username, post.id, "ORIGINAL_POST", content, replyTo?.id)

    @Test
    fun addsACommentToAPost() {
        val me = loginAs()
        val screen = openPost()
        screen.send("nice post")
        waitFor { screen.shows("nice post") }
        // single() also fails when the send stored no comment or more than one.
        assertEquals(me.username, state.commentsOf(post.id).single().author)
    }

    @Test
    fun repliesInTheCommentDetailAndOpensTheConversation() {
        loginAs()
        val other = state.addUser("other")
        lateinit var first: ServerState.Comment
        val screen = openPost {
            first = comment(other, "first!")
            // reply1 answers first, and second answers reply1, so second has a conversation to
            // show.
            comment(other, "second", comment(other, "reply1", first))
        }
        waitFor { screen.shows("first!") }
        touch(screen.row("first!").findViewById(R.id.lay_reply_comment))
        val detail = screen.started<CommentDetailActivity>()
        detail.rowInView("second")
        detail.send("thanks")
        detail.rowInView("thanks")
        // The reply typed in first's detail is stored as a reply to first.
        assertEquals(first.id, state.commentsOf(post.id).single { it.content == "thanks" }.replyToCommentId)

        // Tapping the reply opens its menu; the chosen item starts the conversation screen.
        touch(detail.rowInView("second"))
        pickInDialog("查看对话")
        val conversation = detail.started<CommentConversationActivity>()
        waitFor { conversation.shows("reply1") && conversation.shows("回复 other: second") }
    }

    @Test
    fun likesThenDeletesMyComment() {
        val me = loginAs()
        lateinit var mine: ServerState.Comment
        val screen = openPost { mine = comment(me, "mine") }
        waitFor { screen.shows("mine") }
        touch(screen.row("mine").findViewById(R.id.lay_like_click_area))
        waitFor { me.username in mine.likedBy }

        touch(screen.row("mine"))
        pickInDialog("删除")
        // The delete choice brings up a second dialog, which is answered before the check.
        pickInDialog()
        // Checks both that the server recorded the removal and that the row left the list.
        waitFor { mine.id in ChatRoutes.chatState(state).removedComments && !screen.shows("mine") }
    }

    @Test
    fun deletingMyHotReplyKeepsItsParentComment() {
        val me = loginAs()
        lateinit var mine: ServerState.Comment
        val screen = openPost { mine = comment(me, "my reply", comment(state.addUser("other"), "parent")) }
        // the parent's row shows my reply in its card, which opens the replies with their menus
        waitFor { screen.shows("tester: my reply") }
        touch(screen.row("parent").findViewById(R.id.lay_reply_comment))
        val detail = screen.started<CommentDetailActivity>()
        touch(detail.rowInView("my reply"))
        pickInDialog("删除")
        pickInDialog()
        waitFor { mine.id in ChatRoutes.chatState(state).removedComments }
        // Back on the post screen, the parent's card must drop the deleted reply while the parent
        // row stays.
        back()
        waitFor { !screen.shows("tester: my reply") }
        assertTrue(screen.shows("parent"))
    }

    @Test
    fun refusesAnEmptyComment() {
        loginAs()
        val screen = openPost()
        screen.send("   ")
        // Lets pending work run, so the checks see the state after the blank send.
        settle()
        assertFalse(screen.layInput.findViewById<View>(R.id.lay_send).isEnabled)
        assertTrue(state.commentsOf(post.id).isEmpty())
    }

    @Test
    fun aPersonalUpdateLinkOpensThePostsComments() {
        loginAs()
        // Set directly, since the screen is reached through a link rather than openPost.
        post = state.addPost(state.addUser("author").username, "first post")
        comment(state.addUser("other"), "linked comment")
        // the link goes through RouteActivity, which forwards to the screen of its route
        val router = launch<Activity> { Navigator.openUrl(it, "jike://page.jk/personalupdate/${post.id}") }
        val forward = router.started<PersonalUpdate2MessageActivity>()
        val screen = forward.started<MessageActivity>()
        waitFor { screen.shows("linked comment") }
        // The forwarding screen closes once it has started the comments screen.
        assertTrue(forward.isFinishing)
    }

    @Test
    fun typingAtSuggestsTheUsersIFollow() {
        val me = loginAs()
        state.follow(me.username, state.addUser("pal").username, true)
        val screen = openPost()
        // Inserting "@" opens the user picker, with no send involved.
        screen.layInput.findViewById<EditText>(R.id.et_input).text.insert(0, "@")
        val picker = screen.started<SearchSingleModeActivity>()
        waitFor { picker.shows("pal") }
        picker.row("pal").performClick()
        // Hands the picker's result back to the screen. It falls back to the picker's own intent
        // when no start-for-result was recorded.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult?.intent ?: picker.intent,
                shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The typed "@" is followed by the picked name and a trailing space.
        waitFor { screen.layInput.findViewById<EditText>(R.id.et_input).text.toString() == "@pal " }
    }
}
