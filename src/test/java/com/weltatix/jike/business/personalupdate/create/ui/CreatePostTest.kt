package com.weltatix.jike.business.personalupdate.create.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.model.api.TopicApi
import java.io.File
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
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class CreatePostTest : AppTest() {

    private val controllers = ArrayList<ActivityController<*>>()

    /** The post being sent lives on in the manager and the store between tests of one sandbox. */
    @After
    fun dropTheSendingPost() {
        // closed screens take no late answer (a picture load) into a layout pass after the test
        controllers.forEach { it.pause().stop().destroy() }
        SendingPostManager.reset(false)
    }

    private fun <T : Activity> next(type: Class<T>): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).also { controllers += it }.setup().visible().get()
    }

    /** The editor's "add" menu, its "link" item and the link input screen, as a user goes. */
    private fun addLink(editor: CreatePostActivity, url: String) {
        editor.findViewById<View>(R.id.layAddExtra).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 1, 1) }  // "链接"
        waitFor { true }
        val asked = shadowOf(editor).nextStartedActivityForResult
        val input = Robolectric.buildActivity(LinkInputActivity::class.java, asked.intent).setup().get()
        input.findViewById<EditText>(R.id.et_input).setText(url)
        input.findViewById<View>(R.id.tv_add).performClick()
        assertTrue(input.isFinishing)
        shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(input).resultIntent)
        waitFor { editor.findViewById<LinkReferLayout>(R.id.lay_link_refer).linkInfo?.title != null }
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
        addLink(editor, "https://example.com/cats")
        editor.findViewById<EditText>(R.id.et_input).setText("see this")
        editor.findViewById<View>(R.id.tv_send).performClick()
        waitFor { server.state.posts.values.any { it.author == me.username && FeedPostRoutes.feedState(server.state).linkInfo[it.id] != null } }
        waitFor { SendingPostManager.loadSendingPost() == null }
    }

    @Test
    fun postWithAPictureAndATopicIsUploadedAndSent() {
        val me = loginAs()
        val app = RuntimeEnvironment.getApplication()
        val cats = server.state.addTopic("cats")
        shadowOf(app).grantPermissions(*PermissionUtil.cameraStoragePermissions)
        val editor = openEditor()
        // the "add" menu's pictures item; the picker answers with a picture file
        editor.findViewById<View>(R.id.layAddExtra).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 0, 0) }  // "图片/视频"
        waitFor { shadowOf(editor).peekNextStartedActivityForResult() != null }
        val file = File(app.cacheDir, "cat.png")
        file.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val pick = shadowOf(editor).nextStartedActivityForResult.intent
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, Intent().putStringArrayListExtra("mediaPickList", arrayListOf(file.path)))
        // the topic row opens the topic search; it answers with the topic
        editor.findViewById<View>(R.id.lay_topic_picker).performClick()
        waitFor { shadowOf(editor).peekNextStartedActivityForResult() != null }
        val search = shadowOf(editor).nextStartedActivityForResult.intent
        var topic: Topic? = null
        TopicApi.getTopic(cats.id).subscribe { topic = it }
        waitFor { topic != null }
        shadowOf(editor).receiveResult(search, Activity.RESULT_OK, Intent().putExtra("topic", topic))
        editor.findViewById<EditText>(R.id.et_input).setText("two cats")
        editor.findViewById<View>(R.id.tv_send).performClick()
        waitFor { server.state.posts.values.any { it.author == me.username && it.topicId == cats.id && it.pictures.size == 1 } }
        val post = server.state.posts.values.first { it.author == me.username && it.topicId == cats.id }
        // the picture went up through the uploader and the post names it by its key
        assertTrue(post.pictures[0].url.substringAfterLast('/') in FeedPostRoutes.feedState(server.state).uploads)
        waitFor { SendingPostManager.loadSendingPost() == null }
    }

    @Test
    fun draftWithALinkReopensWithItsCard() {
        loginAs()
        addLink(openEditor(), "https://example.com/dogs")
        // leaving the editor keeps what was written as a draft
        controllers.last().pause().stop()
        assertEquals(SendState.DRAFT, SendingPostManager.loadSendingPost()!!.state)
        val card = openEditor().findViewById<LinkReferLayout>(R.id.lay_link_refer)
        waitFor { card.isShown && card.linkInfo?.title == "dogs" }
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
