/*
 * Plays small files built on the fly through VideoPlayer and VideoPlayerFacade and checks the
 * callbacks and controller values. mp4 writes an MP4 header out of nested boxes made by box and
 * ints. Events records what the player reports, and idleUntil runs the main looper until a
 * recorded value appears. Positions are asserted after idling the main looper for set durations,
 * so the expected numbers follow those durations.
 */
package com.weltatix.jike.player

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.weltatix.jike.player.model.VideoUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoPlayerTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * onFrameRendered's count is stored in states. The first test expects 2, 3 and 4, in that
     * order, by the end of playback.
     */
    private class Events : VideoEventListener {
        val states = mutableListOf<Int>()
        val positions = mutableListOf<Long>()
        var size: Pair<Int, Int>? = null
        var error: Exception? = null
        override fun onDataLoaded(data: Any?, bufferedPositionMs: Long) {
            positions += bufferedPositionMs
        }

        override fun onFrameRendered(count: Int) {
            states += count
        }

        override fun onVideoSizeChanged(width: Int, height: Int, ratio: Float) {
            size = width to height
        }

        override fun onError(error: Exception) {
            this.error = error
        }
    }

    /**
     * Runs up to 300 rounds of queued main-thread work, sleeping 10 ms after each. It returns
     * quietly when the rounds run out, leaving the failure to the assertion that follows.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun localVideoPlaysToTheEndAndReportsPosition() {
        val file = mp4(folder.newFile("clip.mp4"), durationMs = 3000, width = 320, height = 240)
        val events = Events()
        val player = VideoPlayer(RuntimeEnvironment.getApplication())
        player.play(VideoUrl(file.path).apply { positionKey = "clip" }, events)
        idleUntil { events.size != null }
        assertEquals(320 to 240, events.size)

        val controller = player.getController()!!
        controller.prepare()
        assertTrue(controller.isPlaying)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // 1500 ms of idling gives position 1500 against a 3000 ms duration, and a loaded-data
        // report at 1000 ms is expected along the way.
        assertEquals(1500, controller.currentPosition)
        assertEquals(3000, controller.duration)
        assertTrue(events.positions.contains(1000L))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(listOf(2, 3, 4), events.states)
        // 1500 + 2000 = 3500 ms of idling, but the position stops at the 3000 ms duration.
        assertEquals(3000, controller.currentPosition)
        player.release()
    }

    @Test
    fun surfaceSetToPlayWhenReadyPlays() {
        val file = mp4(folder.newFile("clip.mp4"), durationMs = 3000, width = 320, height = 240)
        val events = Events()
        val surface = VideoPlayerFacade(RuntimeEnvironment.getApplication())
        surface.load(VideoUrl(file.path), events)
        idleUntil { events.size != null }
        // Unlike the VideoPlayer test, no prepare() call is made here. Setting play-when-ready is
        // followed by 1000 ms of idling, which should yield a position of 1000.
        surface.setPlayWhenReady(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(1000, surface.getControl()!!.currentPosition)
        surface.stop()
    }

    @Test
    fun fileThatIsNotAVideoReportsAnError() {
        val file = folder.newFile("notes.txt").apply { writeText("not a movie") }
        val events = Events()
        VideoPlayer(RuntimeEnvironment.getApplication()).play(VideoUrl(file.path), events)
        idleUntil { events.error != null }
        // The error text is the failure message, so a wrong exception type shows what was
        // reported.
        assertTrue(events.error.toString(), events.error is java.io.IOException)
    }

    /**
     * A box is a 4-byte big-endian size that counts its own 8-byte header, then the 4-letter type,
     * then the children joined in order. For example, an mdat with 64 bytes of body gets size 72.
     */
    private fun box(type: String, vararg children: ByteArray): ByteArray {
        val body = children.fold(ByteArray(0)) { acc, b -> acc + b }
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply {
            writeInt(8 + body.size)
            writeBytes(type)
            write(body)
        }
        return out.toByteArray()
    }

    /**
     * Each value becomes 4 big-endian bytes, as DataOutputStream writes them.
     */
    private fun ints(vararg values: Int): ByteArray {
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply { values.forEach { writeInt(it) } }
        return out.toByteArray()
    }

    /** A file with the MP4 header of a video track of the given size and length. */
    private fun mp4(file: File, durationMs: Int, width: Int, height: Int): File {
        // In the version 0 mvhd, version and flags and the two times are followed by a timescale
        // of 1000 and the duration, so durationMs counts in milliseconds. The 80 zero bytes fill
        // the rest of the box.
        val mvhd = box("mvhd", ints(0, 0, 0, 1000, durationMs), ByteArray(80))
        // tkhd carries track id 1 and the duration, then 52 zero bytes up to width and height.
        // Those are 16.16 fixed point, hence shl 16: 320 becomes 20971520.
        val tkhd = box("tkhd", ints(0, 0, 0, 1, 0, durationMs), ByteArray(52), ints(width shl 16, height shl 16))
        // The "vide" handler type marks the track as video. The 13 trailing bytes are zero
        // reserved fields and an empty name.
        val hdlr = box("hdlr", ints(0, 0), "vide".toByteArray(), ByteArray(13))
        // One sample description holding only an 8-byte header of type "avc1".
        val stsd = box("stsd", ints(0, 1, 8), "avc1".toByteArray())
        val moov = box("moov", mvhd, box("trak", tkhd, box("mdia", hdlr, box("minf", box("stbl", stsd)))))
        // ftyp with brand "isom" and minor version 0 comes first, then moov, then an mdat of 64
        // zero bytes.
        file.writeBytes(box("ftyp", "isom".toByteArray(), ints(0)) + moov + box("mdat", ByteArray(64)))
        return file
    }
}
