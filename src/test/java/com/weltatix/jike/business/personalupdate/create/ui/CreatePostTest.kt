package com.weltatix.jike.business.personalupdate.create.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import org.robolectric.shadows.ShadowDialog
import android.view.View
import android.widget.EditText
import com.weltatix.jike.business.personalupdate.create.SendState
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.personalupdate.create.ui.widget.LinkReferLayout
import com.weltatix.jike.business.personalupdate.domain.SendingOriginalPost
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CreatePostTest : AppTest() {

    private fun <T : Activity> next(type: Class<T>): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    /** The editor as the app opens it: the new-user guide first, "skip" to the editor. */
    private fun openEditor(): CreatePostActivity {
        SendingPostManager.openNewEditor(RuntimeEnvironment.getApplication())
        next(CreatePostPrepareActivity::class.java).findViewById<View>(R.id.lay_cancel).performClick()
        return next(CreatePostActivity::class.java)
    }

    @Test
    fun newPostIsSentAndStored() {
        val me = loginAs()
        val editor = openEditor()
        editor.findViewById<EditText>(R.id.et_input).setText("hello feed")
        editor.findViewById<View>(R.id.tv_send).performClick()
        waitFor { server.state.posts.values.any { it.author == me.username && it.content == "hello feed" } }
        assertTrue(editor.isFinishing)
        waitFor { SendingPostManager.loadSendingPost() == null }
    }

    @Test
    fun postWithALinkCarriesItsLinkCard() {
        val me = loginAs()
        val editor = openEditor()
        editor.findViewById<View>(R.id.layAddExtra).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 1, 1) }  // "链接"
        waitFor { true }
        val asked = shadowOf(editor).nextStartedActivityForResult
        val input = Robolectric.buildActivity(LinkInputActivity::class.java, asked.intent).setup().get()
        input.findViewById<EditText>(R.id.et_input).setText("https://example.com/cats")
        input.findViewById<View>(R.id.tv_add).performClick()
        assertTrue(input.isFinishing)
        shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(input).resultIntent)
        waitFor { editor.findViewById<LinkReferLayout>(R.id.lay_link_refer).linkInfo != null }
        editor.findViewById<EditText>(R.id.et_input).setText("see this")
        editor.findViewById<View>(R.id.tv_send).performClick()
        waitFor { server.state.posts.values.any { it.author == me.username && FeedPostRoutes.feedState(server.state).linkInfo[it.id] != null } }
        waitFor { SendingPostManager.loadSendingPost() == null }
    }

    @Test
    fun emptyPostIsNotSent() {
        loginAs()
        val editor = openEditor()
        editor.findViewById<View>(R.id.tv_send).performClick()
        waitFor { true }
        assertFalse(editor.isFinishing)
        assertNull(SendingPostManager.loadSendingPost()?.state)
    }

    @Test
    fun failedSendIsKeptAsErrorAndRetried() {
        val me = loginAs()
        val topic = server.state.addTopic("cats")
        server.state.topics.remove(topic.id)
        val post = SendingOriginalPost("to cats", null, SendingOriginalPost().sendingPicture).apply { setTopic(Topic(topic.id)) }
        SendingPostManager.send(post).subscribe({}, {})
        waitFor { SendingPostManager.loadSendingPost()?.state == SendState.ERROR }
        assertTrue(SendingPostManager.loadSendingPost()!!.errorWatchDog)

        server.state.topics[topic.id] = topic
        SendingPostManager.retryUpload()
        waitFor { server.state.posts.values.any { it.author == me.username && it.topicId == topic.id } }
        waitFor { SendingPostManager.loadSendingPost() == null }
    }
}
