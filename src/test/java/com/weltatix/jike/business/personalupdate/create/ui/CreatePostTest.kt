/*
 * Drives the post editor from opening to sending against the test server. Screens are built from
 * the intent last started on the application, and their controllers are kept so @After can destroy
 * them. After that, the sending post is reset and the debug location cleared, because
 * SendingPostManager and its store keep state across tests. Child screens (link input, topic
 * search, picture picker, POI search) answer through receiveResult with the intent they were asked
 * with. Sending runs off the main thread, so each test polls the server's posts under its lock,
 * then waits until the manager holds no post.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import android.app.Activity
import android.content.Intent
import android.Manifest
import android.graphics.Bitmap
import android.media.MediaFormat
import com.weltatix.jike.apiserver.routes.LoginRoutes
import com.weltatix.jike.apiserver.routes.ScreensRoutes
import com.weltatix.jike.business.debug.domain.DebugLocation
import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.business.lbs.ui.SearchPoiActivity
import com.weltatix.jike.business.personalupdate.domain.VideoMeta
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.model.api.AccountApi
import android.media.MediaCrypto
import android.media.MediaExtractor
import android.view.Surface
import java.nio.ByteBuffer
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.util.DataSource
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.model.api.TopicApi
import java.io.File
import androidx.appcompat.app.AlertDialog
import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import org.robolectric.shadows.ShadowDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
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

@Config(qualifiers = "w360dp-h640dp")
class CreatePostTest : AppTest() {

    private val controllers = ArrayList<ActivityController<*>>()

    /** The post being sent lives on in the manager and the store between tests of one sandbox. */
    @After
    fun dropTheSendingPost() {
        // closed screens take no late answer (a picture load) into a layout pass after the test
        controllers.forEach { it.pause().stop().destroy() }
        SendingPostManager.reset(false)
        // Set only by the POI test; cleared so later tests see no debug location.
        DebugState.location = null
    }

    private fun <T : Activity> next(type: Class<T>): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Fails here when a different screen was started, rather than later on a missing view.
        assertEquals(type.name, intent.component?.className)
        // visible() attaches the views to a window, so isShown and touches behave as on a device.
        return Robolectric.buildActivity(type, intent).also { controllers += it }.setup().visible().get()
    }

    /** The editor's "add" menu, its "link" item and the link input screen, as a user goes. */
    private fun addLink(editor: CreatePostActivity, url: String) {
        touch(editor.findViewById<View>(R.id.layAddExtra))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 1, 1) }  // "链接"
        waitFor { true }
        val asked = shadowOf(editor).nextStartedActivityForResult
        val input = Robolectric.buildActivity(LinkInputActivity::class.java, asked.intent).setup().visible().get()
        input.findViewById<EditText>(R.id.et_input).setText(url)
        touch(input.findViewById(R.id.tv_add))
        // A valid link closes the input screen at once.
        assertTrue(input.isFinishing)
        shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(input).resultIntent)
        // The card fills in after the link's info is fetched; the title is the sign that it did.
        waitFor { editor.findViewById<LinkReferLayout>(R.id.lay_link_refer).linkInfo?.title != null }
    }

    /** The editor as the app opens it: the new-user guide first, "skip" to the editor. */
    private fun openEditor(): CreatePostActivity {
        SendingPostManager.openNewEditor(RuntimeEnvironment.getApplication())
        // The guide's cancel control skips straight to the editor.
        touch(next(CreatePostPrepareActivity::class.java).findViewById(R.id.lay_cancel))
        return next(CreatePostActivity::class.java)
    }

    @Test
    fun guideChoiceOfATopicOpensTheEditorOnTheTopicSearch() {
        loginAs()
        SendingPostManager.openNewEditor(RuntimeEnvironment.getApplication())
        // The guide's ok control leads to the editor, which then opens the topic search by itself.
        touch(next(CreatePostPrepareActivity::class.java).findViewById(R.id.lay_ok))
        val editor = next(CreatePostActivity::class.java)
        waitFor { shadowOf(editor).peekNextStartedActivityForResult() != null }
    }

    /** The topic row opens the topic search; it answers with the topic. */
    private fun pickTopic(editor: CreatePostActivity, topicId: String) {
        touch(editor.findViewById(R.id.lay_topic_picker))
        waitFor { shadowOf(editor).peekNextStartedActivityForResult() != null }
        val search = shadowOf(editor).nextStartedActivityForResult.intent
        var topic: Topic? = null
        // Fetches the full topic from the server so the answer carries what a real search would;
        // the value is set asynchronously, hence the wait.
        TopicApi.getTopic(topicId).subscribe { topic = it }
        waitFor { topic != null }
        shadowOf(editor).receiveResult(search, Activity.RESULT_OK, Intent().putExtra("topic", topic))
    }

    @Test
    fun topicWithADraftTipShowsItOncePicked() {
        loginAs()
        val dogs = server.state.addTopic("dogs")
        val cats = server.state.addTopic("cats")
        server.state.locked {
            // The dog tip lasts 1000 so it hides on its own within the wait; the cat tip lasts
            // 60000 so only its close icon can hide it in time.
            LoginRoutes.of(this).draftTips[dogs.id] = mapOf("text" to "Show us your dog", "duration" to 1000)
            LoginRoutes.of(this).draftTips[cats.id] = mapOf("text" to "Show us your cat", "duration" to 60000)
        }
        val editor = openEditor()
        val tip = editor.findViewById<TextView>(R.id.tv_float_tip)
        // No tip shows before a topic is picked.
        assertFalse(tip.isShown)
        pickTopic(editor, dogs.id)
        waitFor { tip.isShown && tip.text.toString() == "Show us your dog" }
        // it hides by itself after its time; the next one on its close icon
        waitFor { !tip.isShown }
        pickTopic(editor, cats.id)
        waitFor { tip.isShown && tip.text.toString() == "Show us your cat" }
        touch(editor.findViewById(R.id.iv_float_tip_close))
        waitFor { !tip.isShown }
    }

    @Test
    fun newPostIsSentAndStored() {
        val me = loginAs()
        val editor = openEditor()
        editor.findViewById<EditText>(R.id.et_input).setText("hello feed")
        touch(editor.findViewById(R.id.tv_send))
        // Posts are read under the server's lock because the server adds them on its own thread.
        waitFor { server.state.locked { posts.values.any { it.author == me.username && it.content == "hello feed" } } }
        // A successful send closes the editor.
        assertTrue(editor.isFinishing)
        // The manager drops its stored post once the send completes.
        waitFor { SendingPostManager.loadSendingPost() == null }
    }

    @Test
    fun postWithALinkCarriesItsLinkCard() {
        val me = loginAs()
        val editor = openEditor()
        addLink(editor, "https://example.com/cats")
        editor.findViewById<EditText>(R.id.et_input).setText("see this")
        touch(editor.findViewById(R.id.tv_send))
        waitFor { server.state.locked { posts.values.any { it.author == me.username && FeedPostRoutes.feedState(server.state).linkInfo[it.id] != null } } }
        waitFor { SendingPostManager.loadSendingPost() == null }
    }

    @Test
    fun postWithAPictureAndATopicIsUploadedAndSent() {
        val me = loginAs()
        val app = RuntimeEnvironment.getApplication()
        val cats = server.state.addTopic("cats")
        // Granted up front so the pictures item opens the picker instead of asking for
        // permissions.
        shadowOf(app).grantPermissions(*PermissionUtil.cameraStoragePermissions)
        val editor = openEditor()
        // the "add" menu's pictures item; the picker answers with a picture file
        touch(editor.findViewById(R.id.layAddExtra))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 0, 0) }  // "图片/视频"
        waitFor { shadowOf(editor).peekNextStartedActivityForResult() != null }
        val file = File(app.cacheDir, "cat.png")
        file.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val pick = shadowOf(editor).nextStartedActivityForResult.intent
        // The picker's answer: a list of picked file paths.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, Intent().putStringArrayListExtra("mediaPickList", arrayListOf(file.path)))
        pickTopic(editor, cats.id)
        editor.findViewById<EditText>(R.id.et_input).setText("two cats")
        touch(editor.findViewById(R.id.tv_send))
        waitFor { server.state.locked { posts.values.any { it.author == me.username && it.topicId == cats.id && it.pictures.size == 1 } } }
        val post = server.state.posts.values.first { it.author == me.username && it.topicId == cats.id }
        // the picture went up through the uploader and the post names it by its key
        assertTrue(post.pictures[0].url.substringAfterLast('/') in FeedPostRoutes.feedState(server.state).uploads)
        waitFor { SendingPostManager.loadSendingPost() == null }
    }

    @Test
    fun postWithAPlacePickedInThePoiSearchIsSent() {
        val me = loginAs()
        // A place at the same coordinates the debug location gives below.
        server.state.locked { LoginRoutes.of(this).pois["cafe"] = LoginRoutes.Poi("cafe", "Corner Cafe", "9 Hill St", 116.4, 39.9) }
        // where the device is: the debug screen's location setting
        DebugState.location = DebugLocation(39.9, 116.4).apply { coordinateType = "GCJ02" }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val editor = openEditor()
        touch(editor.findViewById<View>(R.id.lay_poi_picker).findViewById(R.id.tv_poi))
        waitFor { shadowOf(editor).peekNextStartedActivityForResult()?.intent?.component?.className == SearchPoiActivity::class.java.name }
        val asked = shadowOf(editor).nextStartedActivityForResult
        val search = Robolectric.buildActivity(SearchPoiActivity::class.java, asked.intent).also { controllers += it }.setup().visible().get()
        var name: View? = null
        // Polls for a visible view that shows the place's name once the search results arrive.
        waitFor { name = ArrayList<View>().also { search.window.decorView.findViewsWithText(it, "Corner Cafe", View.FIND_VIEWS_WITH_TEXT) }.firstOrNull { it.isShown }; name != null }
        // Climbs from the text view to its list row and clicks the row, which is what picks the
        // place.
        generateSequence(name) { it.parent as? View }.first { it.parent is androidx.recyclerview.widget.RecyclerView }.performClick()
        shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        editor.findViewById<EditText>(R.id.et_input).setText("coffee")
        touch(editor.findViewById(R.id.tv_send))
        // The server records the picked place's id for each post.
        waitFor { server.state.locked { posts.values.any { it.author == me.username && LoginRoutes.of(server.state).postPois[it.id] == "cafe" } } }
        waitFor { SendingPostManager.loadSendingPost() == null }
    }

    /**
     * The platform's media extractor reading any file as one H.264 track, the file's bytes its one
     * sample (as Robolectric's muxer writes samples): Robolectric's own knows only sources
     * registered beforehand.
     */
    @Implements(MediaExtractor::class)
    class FileExtractor : ShadowMediaExtractor() {
        /**
         * Registers a track only for sources not yet known, so repeated setDataSource calls on one
         * file do not add a second track; then the parent shadow serves it.
         */
        @Implementation
        override fun setDataSource(path: String) {
            val source = DataSource.toDataSource(path)
            if (!ReflectionHelpers.getStaticField<Map<DataSource, Any>>(ShadowMediaExtractor::class.java, "tracksMap").containsKey(source)) {
                ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), File(path).readBytes())
            }
            super.setDataSource(path)
        }
    }

    @Test
    @Config(shadows = [FileExtractor::class])
    fun userWithTheVideoFeaturePicksAndSendsAVideo() {
        // 5,000,000 µs is a five-second clip.
        pickAndSendVideo(5_000_000)
    }

    @Test
    @Config(shadows = [FileExtractor::class])
    fun videoShorterThanASecondIsHandedToTheEncoderAndSent() {
        // the shortest clip still gets a bitrate (the least, 300 KiB/s) rather than skipping the encoder
        assertEquals(300 * 1024 * 8, pickAndSendVideo(500_000))
    }

    /** Picks a clip of [durationUs] in the editor and sends it; gives the bitrate the encoder was asked for. */
    private fun pickAndSendVideo(durationUs: Long): Int? {
        val me = loginAs()
        // Adds the feature on the server, then refetches the user so the app's UserManager sees
        // it.
        server.state.locked { me.features += "upload-video" }
        // Errors are ignored; the wait below is what checks that the fetch worked.
        AccountApi.fetchCurrentUser().subscribe({}, {})
        waitFor { UserManager.getInstance().canUploadVideo() }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*PermissionUtil.cameraStoragePermissions)
        // 256 bytes counting up from 0 and wrapping to negative past 127, compared byte for byte
        // after upload.
        val video = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(256) { it.toByte() }) }
        var bitrate: Int? = null
        // a device without an H.264 encoder: the compressor keeps the clip's streams as they are
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1024, 1024, object : ShadowMediaCodec.CodecConfig.Codec {
            override fun process(input: ByteBuffer, output: ByteBuffer) {}
            override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
                bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE)
                throw IllegalStateException("no encoder")
            }
        }))
        val cover = File(app.cacheDir, "clip.png").apply { outputStream().use { Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val editor = openEditor()
        touch(editor.findViewById(R.id.layAddExtra))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 0, 0) }  // "图片/视频"
        waitFor { shadowOf(editor).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(editor).nextStartedActivityForResult.intent
        // the feature lets the picker offer videos; it answers with one
        assertTrue(pick.getParcelableExtra<PictureChoice>("mediaPickOption")!!.showPreview)
        // A 320x240 clip of durationUs with its cover image.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("videoPick", VideoMeta(video.path, cover.path, 320, 240, durationUs, false)))
        editor.findViewById<EditText>(R.id.et_input).setText("my clip")
        // The add menu is the latest dialog; remembering it lets the wait spot the next dialog.
        val menu = ShadowDialog.getLatestDialog()
        touch(editor.findViewById(R.id.tv_send))
        // off WiFi the upload is confirmed first
        waitFor { ShadowDialog.getLatestDialog() !== menu }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // under the server's lock: it adds the post on its own thread
        waitFor(30_000) { server.state.locked { posts.values.any { it.author == me.username && ScreensRoutes.of(this).videos[it.id] != null } } }
        // the post's video is the clip, uploaded
        val url = ScreensRoutes.of(server.state).videos[server.state.posts.values.last { it.author == me.username }.id]!!.url
        // The stored upload equals the clip's bytes exactly, so it went up unchanged.
        assertEquals(video.readBytes().toList(), FeedPostRoutes.feedState(server.state).uploads[url.substringAfterLast('/')]?.toList())
        waitFor { SendingPostManager.loadSendingPost() == null }
        // Null when the encoder was never configured.
        return bitrate
    }

    @Test
    fun draftWithALinkReopensWithItsCard() {
        loginAs()
        addLink(openEditor(), "https://example.com/dogs")
        // leaving the editor keeps what was written as a draft
        controllers.last().pause().stop()
        assertEquals(SendState.DRAFT, SendingPostManager.loadSendingPost()!!.state)
        // Reopening the editor loads the stored draft, link card included.
        val card = openEditor().findViewById<LinkReferLayout>(R.id.lay_link_refer)
        waitFor { card.isShown && card.linkInfo?.title == "dogs" }
    }

    @Test
    fun emptyPostIsNotSent() {
        loginAs()
        val editor = openEditor()
        // Sending with no content is refused.
        touch(editor.findViewById(R.id.tv_send))
        // The condition already holds, so this only lets waitFor's own pass run before the checks
        // below.
        waitFor { true }
        assertFalse(editor.isFinishing)
        // No sending post, or one without a state, is stored.
        assertNull(SendingPostManager.loadSendingPost()?.state)
    }

    @Test
    fun failedSendIsKeptAsErrorAndRetried() {
        val me = loginAs()
        val topic = server.state.addTopic("cats")
        // The topic is dropped from the server so the send fails.
        server.state.topics.remove(topic.id)
        val post = SendingOriginalPost("to cats", null, SendingOriginalPost().sendingPicture).apply { setTopic(Topic(topic.id)) }
        SendingPostManager.send(post).subscribe({}, {})
        waitFor { SendingPostManager.loadSendingPost()?.state == SendState.ERROR }
        // A failed send is kept in the ERROR state with errorWatchDog set.
        assertTrue(SendingPostManager.loadSendingPost()!!.errorWatchDog)

        // Restoring the topic lets the retry succeed.
        server.state.topics[topic.id] = topic
        SendingPostManager.retryUpload()
        waitFor { server.state.locked { posts.values.any { it.author == me.username && it.topicId == topic.id } } }
        // After a successful retry, no sending post remains.
        waitFor { SendingPostManager.loadSendingPost() == null }
    }
}
