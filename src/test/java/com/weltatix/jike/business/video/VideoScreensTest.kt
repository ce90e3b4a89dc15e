/*
 * Exercises the video screens in Robolectric. The tests cover the video list reached from a
 * loading page, collecting a video, picking and previewing a local video, the video message page
 * with its comments, playback across a brief pause, and the debug video pages. mp4, with its
 * helpers box and ints, assembles a small file of MP4 boxes, so the player can read a duration and
 * frame size without real media. videoListOf seeds video data on the server for each post and
 * follows the loader to the list it starts. The debug tests change shared flags and reset them in
 * finally blocks.
 */
package com.weltatix.jike.business.video

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.personalupdate.domain.VideoMeta
import com.weltatix.jike.business.picture.PictureScreensTest.MediaStoreProvider
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.business.picture.ui.MediaPickActivity
import com.weltatix.jike.business.video.ui.activity.MessageLoadActivity
import com.weltatix.jike.business.video.ui.activity.videolist.VideoListActivity
import com.weltatix.jike.video.ui.list.contract.VideoListSource
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.routes.ScreensRoutes
import android.content.Intent
import com.weltatix.jike.core.permission.PermissionRequester
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import android.widget.EditText
import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.business.debug.ui.DebugActivity
import com.weltatix.jike.business.debug.ui.video.DebugVideoActivity
import com.weltatix.jike.business.debug.ui.video.DebugVideoEntryActivity
import com.weltatix.jike.business.video.ui.activity.VideoMessageActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.video.player.VideoStatusManager
import com.weltatix.jike.video.ui.widget.VideoPlayLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.time.Duration

/** The video screens on the player stand-in. */
class VideoScreensTest : AppTest() {

    /**
     * A getter, so each use names the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Writes one MP4 box: a 4-byte big-endian size that counts the 8-byte header plus the
     * children, then the type's characters, then the children in order. For example, box("mdat",
     * ByteArray(64)) is 72 bytes and starts with the size 72.
     */
    private fun box(type: String, vararg children: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply { writeInt(8 + children.sumOf { it.size }); writeBytes(type); children.forEach { write(it) } }
        return out.toByteArray()
    }

    /**
     * Writes each value as a 4-byte big-endian int, so ints(0, 1) is 8 bytes.
     */
    private fun ints(vararg values: Int) = ByteArrayOutputStream().also { o -> DataOutputStream(o).apply { values.forEach { writeInt(it) } } }.toByteArray()

    /** A file with the MP4 header of a video track (what the player stand-in reads). */
    private fun mp4(name: String, durationMs: Int, width: Int, height: Int): File {
        // In mvhd the fourth int is the timescale, 1000, and the fifth is the duration, so
        // durationMs counts in milliseconds.
        val mvhd = box("mvhd", ints(0, 0, 0, 1000, durationMs), ByteArray(80))
        // Width and height go last, shifted left by 16 into the format's 16.16 fixed-point form,
        // so 320 is written as 320 shl 16.
        val tkhd = box("tkhd", ints(0, 0, 0, 1, 0, durationMs), ByteArray(52), ints(width shl 16, height shl 16))
        // The vide handler type marks the track as video.
        val hdlr = box("hdlr", ints(0, 0), "vide".toByteArray(), ByteArray(13))
        // The sample description declares one entry, of type avc1.
        val stsd = box("stsd", ints(0, 1, 8), "avc1".toByteArray())
        // Nests the boxes as moov, trak, mdia, minf, stbl and stsd, with tkhd placed under trak
        // and hdlr under mdia.
        val moov = box("moov", mvhd, box("trak", tkhd, box("mdia", hdlr, box("minf", box("stbl", stsd)))))
        // The file is ftyp, then moov, then a 64-byte mdat, written to the cache directory under
        // name; any earlier file of that name is replaced.
        return File(app.cacheDir, name).apply { writeBytes(box("ftyp", "isom".toByteArray(), ints(0)) + moov + box("mdat", ByteArray(64))) }
    }

    /** The video list that loading [post] opens, with the videos of [posts] (the post's first). */
    private fun videoListOf(post: ServerState.Post, vararg posts: ServerState.Post): VideoListActivity {
        // Every post, the first one included, gets the same 5000 ms, 320 by 240 video entry
        // pointing at the test server.
        for (p in listOf(post, *posts)) ScreensRoutes.addVideo(server.state, p.id, ScreensRoutes.Video("${server.url}/v.mp4", "${server.url}/v.jpg", 5000, 320, 240))
        // The loader gets the post id and the ORIGINAL_POST type; the wait then polls it until the
        // start of the next screen is recorded.
        val load = open(Intent(app, MessageLoadActivity::class.java).putExtra("id", post.id).putExtra("type", "ORIGINAL_POST"))
        waitFor { shadowOf(load).peekNextStartedActivity() != null }
        // openStarted opens the recorded intent, and the cast fails the test if the screen is not
        // the video list.
        return openStarted() as VideoListActivity
    }

    @Test
    fun messageLoadOpensTheVideoListWithRelatedVideos() {
        val me = loginAs()
        val post = server.state.addPost(me.username, "first")
        val related = server.state.addPost(me.username, "second")
        val list = videoListOf(post, related)
        // The list's source is read by reflection from its non-public intentRouter field to reach
        // its messages.
        val messages = (list.javaClass.getDeclaredField("intentRouter").apply { isAccessible = true }.get(list) as VideoListSource).messages
        waitFor { messages.size >= 2 }
        // The opened post must come first and the related post second; take(2) ignores any later
        // entries.
        assertEquals(listOf(post.id, related.id), messages.take(2).map { it.id })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aVideoIsCollectedFromTheVideoList() {
        val me = loginAs()
        val post = server.state.addPost(me.username, "keep this")
        val list = videoListOf(post)
        var collect: View? = null
        // Keeps the collect view only once it is shown, and stores it outside the lambda for the
        // touch.
        waitFor { collect = list.findViewById<View>(R.id.lay_collect)?.takeIf { it.isShown }; collect != null }
        touch(collect!!)
        // Checked under the lock, since collectedBy is server state.
        waitFor { server.state.locked { me.username in post.collectedBy } }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun videoPreviewFromThePickerReturnsTheVideo() {
        loginAs()
        // Registers the picture tests' media provider under the media authority and clears its
        // rows, so the picker sees only the video added below.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        MediaStoreProvider.rows.clear()
        val video = mp4("clip.mp4", 5000, 320, 240)
        // The row gives the file's path, MIME type and byte length, and the same 5000 ms that the
        // file's header holds.
        MediaStoreProvider.rows += arrayOf(video.path, "video/mp4", video.length(), 5000L)
        shadowOf(app).grantPermissions(*PermissionUtil.cameraStoragePermissions)
        val host = open(Intent(app, FragmentActivity::class.java)) as FragmentActivity
        PermissionRequester.ensureFragment(host)
        var picked: Bundle? = null
        // The choice takes one item with confirmation and preview shown; the bundle is stored when
        // the result comes back.
        Navigator.requestMediaPickBundle(host, PictureChoice.createWithConfirm(null, 1).apply { showPreview = true }).subscribe { picked = it }
        waitFor { shadowOf(host).peekNextStartedActivityForResult() != null }
        // Pops the start-for-result request so it can be opened as the picker and later answered
        // with the matching intent.
        val request = shadowOf(host).nextStartedActivityForResult.intent
        val pick = open(request) as MediaPickActivity
        val grid = pick.layContainer.getChildAt(0) as RecyclerView
        waitFor { grid.findViewHolderForAdapterPosition(1) != null }
        // Waits until adapter position 1 is bound, then taps that item to open its preview.
        touch(grid.findViewHolderForAdapterPosition(1)!!.itemView)
        // the preview plays the video; its size is known once the player has read it
        val preview = openStarted()
        // Taps OK on each pass until the picker is finishing, which covers the time the preview
        // takes before the tap has an effect.
        waitFor { touch(preview.findViewById(R.id.tv_ok)); pick.isFinishing }
        // The picker's result intent is passed to the host for the request it started, which lets
        // the subscriber above receive it.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        waitFor { picked != null }
        val meta = picked!!.getParcelable<VideoMeta>("videoPick")!!
        // The returned data must carry the file path and the 320 by 240 size written into the MP4
        // header.
        assertEquals(listOf(video.path, 320, 240), listOf(meta.path, meta.width, meta.height))
    }

    @Test
    fun videoMessageShowsThePostsVideoWithItsComments() {
        val me = loginAs()
        val post = server.state.addPost(me.username, "watch this")
        ScreensRoutes.addVideo(server.state, post.id, ScreensRoutes.Video("${server.url}/v.mp4", "${server.url}/v.jpg", 5000, 320, 240))
        server.state.addComment(me.username, post.id, "ORIGINAL_POST", "nice video")
        var message: Message? = null
        // Fetches the post, seeded with a video and one comment, as a message through the API
        // before its page is opened.
        MessageApi.getMessageByTarget(post.id, "ORIGINAL_POST").subscribe { message = it }
        waitFor { message != null }
        Navigator.openVideoMessage(app, message!!)
        val activity = Robolectric.buildActivity(VideoMessageActivity::class.java, shadowOf(app).nextStartedActivity).setup().visible().get()
        assertTrue(activity.layVideoContainer.findViewById<View>(R.id.lay_video_play) is VideoPlayLayout)
        waitFor { "nice video" in shownTexts(activity.layCommentsContainer) }
    }

    @Test
    fun videoMessageKeepsItsVideoWhenItComesBackWithinHalfASecond() {
        val me = loginAs()
        val post = server.state.addPost(me.username, "watch again")
        ScreensRoutes.addVideo(server.state, post.id, ScreensRoutes.Video("${server.url}/v.mp4", "${server.url}/v.jpg", 5000, 320, 240))
        var message: Message? = null
        MessageApi.getMessageByTarget(post.id, "ORIGINAL_POST").subscribe { message = it }
        waitFor { message != null }
        Navigator.openVideoMessage(app, message!!)
        val screen = Robolectric.buildActivity(VideoMessageActivity::class.java, shadowOf(app).nextStartedActivity).setup().visible()
        // left without finishing, and back before the half second after which it lets the video go
        screen.pause().resume()
        // Idling the main looper for 600 ms runs anything scheduled within that time, so a release
        // due half a second after the pause would already have run; the video must still be
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(VideoStatusManager.instance.isPlaying(message as VideoContent))
    }

    @Test
    fun debugVideoPlaysAPastedMediaResponse() {
        loginAs()
        // Stores beta_user as true for these pages; the finally block stores false again even if
        // an assertion fails.
        ServiceHub.storeService.put("beta_user", true)
        try {
            Navigator.openActivity(app, DebugActivity::class.java)
            val debug = Robolectric.buildActivity(DebugActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            // Each click records the next start, and the following buildActivity turns that intent
            // into the next screen.
            debug.findViewById<View>(R.id.btnDebugVideo).performClick()
            val entry = Robolectric.buildActivity(DebugVideoEntryActivity::class.java, shadowOf(debug).nextStartedActivity).setup().get()
            entry.btnDebugVideo.performClick()
            val player: Activity = Robolectric.buildActivity(DebugVideoActivity::class.java, shadowOf(entry).nextStartedActivity).setup().visible().get()
            // the address a media response names, on a server of its own
            val video = mp4("debug.mp4", 5000, 320, 240).readBytes()
            // The dispatcher answers every request with the MP4 bytes, whatever the path.
            val cdn = MockWebServer().apply { dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setBody(Buffer().write(video))
            } }
            // The pasted response is JSON with a single url field naming the server's file.
            player.findViewById<EditText>(R.id.et_response).setText("{\"url\": \"${cdn.url("/debug.mp4")}\"}")
            player.findViewById<View>(R.id.btn_start).performClick()
            // once the player knows the size, the video is fitted into the screen at its 4:3
            val layVideo = player.findViewById<View>(R.id.lay_video)
            waitFor { layVideo.layoutParams.height > 0 }
            // 320 by 240 gives a width-to-height ratio of 4/3; the 0.02 tolerance allows for
            // rounding to whole pixels.
            assertEquals(4f / 3, layVideo.layoutParams.width / layVideo.layoutParams.height.toFloat(), 0.02f)
            cdn.shutdown()
        } finally {
            ServiceHub.storeService.put("beta_user", false)
        }
    }

    @Test
    fun debugVideoTakesACompressRateOf100To600KbAndAnOutputSize() {
        loginAs()
        // Each call builds a fresh entry activity, so the second opening reads back what the first
        // one stored.
        val open = { Robolectric.buildActivity(DebugVideoEntryActivity::class.java).setup().get() }
        // a second tap on one button within 400 ms is taken for a double tap and dropped
        val tap = { v: View -> Thread.sleep(410); v.performClick() }
        try {
            val entry = open()
            entry.etCompressByteKB.setText("50")
            tap(entry.btnCompressKbOk)
            // 50 is below the 100 to 600 range, so no rate is selected and the page stays open.
            assertEquals(listOf(null, false), listOf(DebugState.selectedId, entry.isFinishing))
            entry.etCompressByteKB.setText("300")
            tap(entry.btnCompressKbOk)
            // 300 is in range, so it becomes selectedId and the page finishes.
            assertEquals(listOf(300, true), listOf(DebugState.selectedId, entry.isFinishing))
            // the next opening shows the rate taken; a size needs both sides
            val again = open()
            assertEquals("300", again.etCompressByteKB.text.toString())
            again.etCompressWidth.setText("640")
            tap(again.btnCompressSizeOk)
            // A width alone leaves range null and the page open.
            assertEquals(listOf(null, false), listOf(DebugState.range, again.isFinishing))
            again.etCompressHeight.setText("360")
            tap(again.btnCompressSizeOk)
            // With both sides given, range becomes the pair 640 to 360 and the page finishes.
            assertEquals(listOf(640 to 360, true), listOf(DebugState.range, again.isFinishing))
        } finally {
            // Resets the shared DebugState so later tests do not see these values.
            DebugState.selectedId = null
            DebugState.range = null
        }
    }
}
