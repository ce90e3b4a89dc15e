/*
 * Exercises the question and answer screens against the app's test server. Helpers add questions
 * and answers directly to the FeedPostRoutes state and open screens through Navigator or
 * Robolectric. Each test drives a screen with touches, keys and dialogs, then waits until the
 * effect shows on screen or in the server state. The answer editor and the question screen take
 * API objects rather than ids. For that reason a question is first read back through QuestionApi,
 * and a topic through TopicApi, before those screens open.
 */
package com.weltatix.jike.business.question

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.graphics.Bitmap
import com.weltatix.jike.core.util.PermissionUtil
import java.io.File
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.model.api.QuestionApi
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.widget.view.poptext.PopTextView
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import android.content.Intent
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.personalupdate.domain.QuestionPreviewData
import com.weltatix.jike.business.personalupdate.domain.SendingOriginalPost
import com.weltatix.jike.business.question.ui.CreateQuestionActivity
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.model.api.TopicApi
import org.robolectric.shadows.ShadowToast
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import android.app.Dialog
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.weltatix.jike.business.question.ui.AnswerDetailActivity
import com.weltatix.jike.business.question.ui.CreateAnswerActivity

@Config(qualifiers = "w360dp-h640dp")
class QuestionTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds, starts, resumes and shows the activity class named by the next started intent,
     * taking that intent off the application's queue. The unchecked cast relies on the component
     * being an activity.
     */
    private fun started(): Activity {
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().visible().get()
    }

    /**
     * Runs inside server.state.locked, so newId and the answers map are used under the server's
     * lock. The text is placed into rich-text JSON with one block and no entities, so it must
     * contain no quote or backslash.
     */
    private fun answer(q: FeedPostRoutes.Question, author: String, text: String) = server.state.locked {
        val rich = JsonParser.parseString("""{"blocks":[{"text":"$text","entityRanges":[]}],"entityMap":{}}""")
        FeedPostRoutes.Answer(newId(), q.id, author, rich).also { FeedPostRoutes.feedState(this).answers[it.id] = it }
    }

    @Test
    fun questionDetailShowsTheQuestionAndItsAnswers() {
        val me = loginAs()
        val topic = server.state.addTopic("cats")
        // a question without text: its page binds an empty text, then lists the answers
        val q = FeedPostRoutes.addQuestion(server.state, me.username, topic.id, "Why do cats purr?")
        answer(q, me.username, "Contentment.")
        Navigator.openQuestionDetail(app, q.id)
        val detail = started()
        // containsAll keeps waiting until both the question and its answer are shown, not just one
        // of them.
        waitFor { shownTexts(detail.window.decorView).containsAll(listOf("Why do cats purr?", "Contentment.")) }
    }

    /** The answer editor, as the question's page opens it. */
    private fun answerEditor(q: FeedPostRoutes.Question): Activity {
        var question: Question? = null
        // The editor needs the whole Question object, so the helper waits for the API answer
        // before opening the editor.
        QuestionApi.getQuestion(q.id, null).subscribe { question = it }
        waitFor { question != null }
        Navigator.openCreateAnswer(app, question!!)
        return started()
    }

    /** The question page as the app opens it, once its question and answers are shown. */
    private fun questionPage(q: FeedPostRoutes.Question, text: String): Activity {
        Navigator.openQuestionDetail(app, q.id)
        // The helper waits for the given text because the page shows its question and answers only
        // after they load.
        val page = open(shadowOf(app).nextStartedActivity)
        waitFor { text in shownTexts(page.window.decorView) }
        return page
    }

    @Test
    fun addAnswerOnTheQuestionPageOpensTheEditorAndItsBarGoesBack() {
        loginAs()
        val q = FeedPostRoutes.addQuestion(server.state, server.state.addUser("Ada").username, server.state.addTopic("frogs").id, "Why do frogs croak?")
        val page = questionPage(q, "Why do frogs croak?")
        // On a question by another user, tv_question_action opens the answer editor; back then
        // closes the editor and returns to the page.
        touch(page.findViewById(R.id.tv_question_action))
        assertEquals(CreateAnswerActivity::class.java.name, openStarted().componentName.className)
        back()
        val toolbar = page.findViewById<ViewGroup>(R.id.toolbar)
        touch(toolbar.tree().first { it is ImageButton })  // the bar's back arrow
        waitFor { page.isFinishing }
    }

    @Test
    fun touchOnAnotherUsersAnswerOpensItsPage() {
        val me = loginAs()
        val q = FeedPostRoutes.addQuestion(server.state, me.username, server.state.addTopic("bats").id, "Why do bats hang?")
        val a = answer(q, server.state.addUser("Bo").username, "To take off by falling.")
        val page = questionPage(q, "To take off by falling.")
        // The answer's text view is found by its text. Its ancestors are then walked up to the
        // view whose parent is the RecyclerView, which is the row that takes the touch.
        val label = page.window.decorView.tree().first { it is TextView && it.text.toString() == "To take off by falling." }
        touch(generateSequence(label) { it.parent as? View }.first { it.parent is RecyclerView })
        val opened = openStarted()
        // The class and the id extra are compared in one list, so a failure shows both values
        // together.
        assertEquals(listOf(AnswerDetailActivity::class.java.name, a.id), listOf(opened.componentName.className, Navigator.getIdExtra(opened.intent)))
    }

    @Test
    fun answerDetailShowsTheAnswerTextAndCollectsIt() {
        val me = loginAs()
        val topic = server.state.addTopic("owls")
        val q = FeedPostRoutes.addQuestion(server.state, me.username, topic.id, "Why do owls hoot?")
        val a = answer(q, server.state.addUser("Oz").username, "To call a mate.")
        Navigator.openAnswerDetail(app, a.id)
        val detail = started()
        waitFor { "To call a mate." in shownTexts(detail.window.decorView) }
        // the action row's menu, its collect item
        touch(detail.findViewById<View>(R.id.lay_action).findViewById(R.id.iv_more))
        tapInDialog("加入收藏")
        // collectedBy on the server's answer gains the user once the collect request arrives.
        waitFor { me.username in a.collectedBy }
    }

    @Test
    fun votesOnAnAnswerReachTheServerAndShowOnItsPage() {
        val me = loginAs()
        val q = FeedPostRoutes.addQuestion(server.state, me.username, server.state.addTopic("bees").id, "Why do bees buzz?")
        val a = answer(q, server.state.addUser("Bea").username, "Wings.")
        Navigator.openAnswerDetail(app, a.id)
        val row = started().findViewById<View>(R.id.lay_action)
        val count = row.findViewById<PopTextView>(R.id.tv_popularity)
        var popup: Dialog? = null
        // the vote icon pops up the vote buttons; a vote closes them
        fun vote(button: Int) {
            // The previous popup is remembered so the wait ends only on a new dialog that is
            // showing, not on the one the last vote closed. Each pass of the wait touches the vote
            // icon again until the popup appears.
            val before = popup
            waitFor { touch(row.findViewById(R.id.iv_vote)); ShadowDialog.getLatestDialog().let { it != null && it !== before && it.isShowing } }
            popup = ShadowDialog.getLatestDialog()
            touch(popup!!.findViewById(button))
            waitFor { !popup!!.isShowing }
        }
        vote(R.id.lay_vote_up)
        // An up vote records "up" for the user and makes the popularity count 1.
        waitFor { a.votes[me.username] == "up" && count.getText().trim() == "1" }
        vote(R.id.lay_vote_down)
        // Changing to a down vote replaces the stored vote, empties the count and turns the vote
        // icon by 180 degrees.
        waitFor { a.votes[me.username] == "down" && count.getText().isBlank() && row.findViewById<View>(R.id.iv_vote).rotation == 180f }
    }

    @Test
    fun answerIsCreated() {
        val me = loginAs()
        val q = FeedPostRoutes.addQuestion(server.state, me.username, server.state.addTopic("dogs").id, "Why do dogs bark?")
        val editor = answerEditor(q)
        val rows = editor.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { rows.findViewHolderForAdapterPosition(0) != null }
        // Row 0 is the answer's first text block. Focus goes to its field before the text is set,
        // as it would when typing.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.et_content).apply { requestFocus() }.setText("To talk.")
        // tvToolbarAction sends the answer. The wait then looks in the server state for any answer
        // to this question, and the editor finishes after sending.
        touch(editor.findViewById(R.id.tvToolbarAction))
        waitFor { FeedPostRoutes.feedState(server.state).answers.values.any { it.questionId == q.id } }
        val answer = FeedPostRoutes.feedState(server.state).answers.values.first { it.questionId == q.id }
        assertEquals(me.username, answer.author)
        waitFor { editor.isFinishing }
    }

    @Test
    fun deletingAPictureMergesItsTextIntoTheBlockAboveIt() {
        loginAs()
        val editor = answerEditor(FeedPostRoutes.addQuestion(server.state, server.state.addUser("Al").username, server.state.addTopic("ants").id, "Why do ants march?"))
        val rows = editor.findViewById<RecyclerView>(R.id.recycler_view)
        // the text block at [i], scrolled into view
        fun block(i: Int): EditText {
            // The scroll happens only while the holder is missing. The run block returns false so
            // the wait goes on after scrolling.
            waitFor { rows.findViewHolderForAdapterPosition(i) != null || run { rows.scrollToPosition(i); false } }
            return rows.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(R.id.et_content)
        }
        block(0).apply { requestFocus() }.setText("Scent.")
        // two pictures from the picker: text, picture, text, picture, text
        shadowOf(app).grantPermissions(*PermissionUtil.cameraStoragePermissions)
        touch(editor.findViewById(R.id.btn_add_pic))
        waitFor { shadowOf(editor).peekNextStartedActivityForResult() != null }
        val files = listOf("a.png", "b.png").map { File(app.cacheDir, it) }
        files.forEach { f -> f.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // The picker's answer is delivered straight to the editor under the mediaPickList extra,
        // holding both paths; the files are real PNGs the editor can read.
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("mediaPickList", ArrayList(files.map { it.path })))
        // After the two pictures the rows are text, picture, text, picture, text, so the text
        // blocks sit at positions 0, 2 and 4.
        block(2).apply { requestFocus() }.setText("Lines.")
        block(4).apply { requestFocus() }.setText("Food.")
        // backspace at the start of the text under the first picture deletes that picture
        block(2).apply { requestFocus() }.setSelection(0)
        // Delete at offset 0 of block 2 asks to remove the picture above it, and the dialog's
        // delete item confirms.
        editor.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        tapInDialog("删除")
        // Five rows drop to three. The first picture goes, "Lines." joins "Scent." after a
        // newline, and the remaining text blocks are at 0 and 2.
        waitFor { rows.adapter!!.itemCount == 3 }
        assertEquals(listOf("Scent.\nLines.", "Food."), listOf(block(0).text.toString(), block(2).text.toString()))
    }

    private fun topic(name: String): Topic {
        // Returns the Topic as the API gives it, since the question screen reads a Topic extra.
        val id = server.state.addTopic(name).id
        var topic: Topic? = null
        TopicApi.getTopic(id).subscribe { topic = it }
        waitFor { topic != null }
        return topic!!
    }

    /** The question screen as the editor's question presenter opens it, with the post's topic. */
    private fun questionScreen(topic: Topic, title: String): CreateQuestionActivity {
        // The screen receives an empty content extra and the API's Topic under topic.
        val intent = Intent(app, CreateQuestionActivity::class.java).putExtra("content", "").putExtra("topic", topic)
        val screen = Robolectric.buildActivity(CreateQuestionActivity::class.java, intent).setup().visible().get()
        screen.findViewById<EditText>(R.id.et_question_title).setText(title)
        val next = screen.findViewById<View>(R.id.tv_next)
        waitFor { next.width > 0 }  // shown once there is a title
        touch(next)
        return screen
    }

    @Test
    fun questionIsWrittenAndSent() {
        val me = loginAs()
        val cats = topic("cats")
        val screen = questionScreen(cats, "Why do cats purr")
        waitFor { screen.isFinishing }
        // The finished screen returns its preview under questionPreviewData. The title gains a
        // full-width question mark, so "Why do cats purr" becomes "Why do cats purr？".
        val preview = shadowOf(screen).resultIntent.getParcelableExtra<QuestionPreviewData>("questionPreviewData")!!
        assertEquals("Why do cats purr？", preview.title)
        // the editor sends the post holding it as a question
        SendingPostManager.send(SendingOriginalPost(preview)).subscribe({}, {})
        waitFor { FeedPostRoutes.feedState(server.state).questions.values.any { it.title == "Why do cats purr？" && it.topicId == cats.id && it.author == me.username } }
        // loadSendingPost becomes null once the manager has cleared the pending post after
        // sending.
        waitFor { SendingPostManager.loadSendingPost() == null }
    }

    @Test
    fun shortOrRepeatedQuestionsAreRefused() {
        val me = loginAs()
        val dogs = topic("dogs")
        // The stored title already ends with the full-width mark, so a typed title without it
        // matches once the screen adds the mark.
        FeedPostRoutes.addQuestion(server.state, me.username, dogs.id, "Why do dogs dig？")
        val short = questionScreen(dogs, "Why")
        // The one-word title "Why" is refused with a toast, and the screen stays open.
        waitFor { toast() == "问题字数太少了吧" }
        assertFalse(short.isFinishing)
        val repeated = questionScreen(dogs, "Why do dogs dig")
        waitFor { toast() == "已有重复问题噢" }
        assertFalse(repeated.isFinishing)
    }

    /** The text of the app's last toast (Toaster shows its own view). */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<android.widget.TextView>(R.id.tv_toast)?.text?.toString()
}
