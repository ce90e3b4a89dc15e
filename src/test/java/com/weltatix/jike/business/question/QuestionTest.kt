package com.weltatix.jike.business.question

import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.model.api.QuestionApi
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class QuestionTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun started(): Activity {
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().visible().get()
    }

    @Test
    fun questionDetailShowsTheQuestion() {
        val me = loginAs()
        val topic = server.state.addTopic("cats")
        val q = FeedPostRoutes.addQuestion(server.state, me.username, topic.id, "Why do cats purr?")
        Navigator.openQuestionDetail(app, q.id)
        val detail = started()
        waitFor { "Why do cats purr?" in shownTexts(detail.window.decorView) }
    }

    @Test
    fun answerDetailShowsTheAnswerText() {
        val me = loginAs()
        val topic = server.state.addTopic("owls")
        val q = FeedPostRoutes.addQuestion(server.state, me.username, topic.id, "Why do owls hoot?")
        val rich = JsonParser.parseString("""{"blocks":[{"text":"To call a mate.","entityRanges":[]}],"entityMap":{}}""")
        val a = server.state.locked { FeedPostRoutes.Answer(newId(), q.id, me.username, rich).also { FeedPostRoutes.feedState(this).answers[it.id] = it } }
        Navigator.openAnswerDetail(app, a.id)
        val detail = started()
        waitFor { "To call a mate." in shownTexts(detail.window.decorView) }
    }

    @Test
    fun answerIsCreated() {
        val me = loginAs()
        val topic = server.state.addTopic("dogs")
        val q = FeedPostRoutes.addQuestion(server.state, me.username, topic.id, "Why do dogs bark?")
        var question: Question? = null
        QuestionApi.getQuestion(q.id, null).subscribe { question = it }
        waitFor { question != null }

        Navigator.openCreateAnswer(app, question!!)
        val editor = started()
        val rows = editor.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.et_content).apply { requestFocus() }.setText("To talk.")
        editor.findViewById<android.view.View>(R.id.tvToolbarAction).performClick()
        waitFor { FeedPostRoutes.feedState(server.state).answers.values.any { it.questionId == q.id } }
        val answer = FeedPostRoutes.feedState(server.state).answers.values.first { it.questionId == q.id }
        assertEquals(me.username, answer.author)
        waitFor { editor.isFinishing }
    }
}
