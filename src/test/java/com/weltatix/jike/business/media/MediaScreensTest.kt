/*
 * Exercises audio playback end to end against the test server. Each test registers a media URL
 * with the server and tells ShadowMediaPlayer how long that source plays. It then creates a
 * MediaService and makes bindService hand back that service's binder, drives the process-wide
 * MediaManager, and polls its playing state. MediaManager keeps its singleton in a static
 * "instance" field, so freshPlayer clears it before each test, and the next getInstance binds to
 * the current test's service rather than an earlier one. The second test goes through the splash
 * screen and home feed, long-presses a music post, and plays music from the card screen.
 */
package com.weltatix.jike.business.media

import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import com.weltatix.jike.apiserver.routes.ScreensRoutes
import com.weltatix.jike.business.media.domain.MediaContext
import com.weltatix.jike.business.media.domain.MediaParam
import com.weltatix.jike.data.server.meta.Audio
import com.weltatix.jike.testing.AppTest
import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import com.weltatix.jike.business.launch.ui.SplashActivity
import com.weltatix.jike.business.media.card.MediaCardActivity
import com.weltatix.jike.business.media.card.MediaCardAdapter
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import java.io.File
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Drops the process's player, so the next one binds to the service of the test that plays. */
fun freshPlayer() = MediaManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

/** Audio playback: MediaPlayerManager → MediaService (its Messenger) → the device's MediaPlayer. */
class MediaScreensTest : AppTest() {

    // Read on every use, so it always gives the application of the running test.
    private val app get() = RuntimeEnvironment.getApplication()

    /** The player lives on between tests, bound to an earlier test's service: each test makes its own. */
    @Before
    fun newPlayer() = freshPlayer()

    @Test
    fun audioPlaysInTheServiceAndPausesWhenTheOutputBecomesNoisy() {
        loginAs()
        // The URL the server returns for post "p1"; the same string keys the shadow player's media
        // info, so the two must match exactly.
        val url = "${server.url}/song.mp3"
        ScreensRoutes.addMedia(server.state, ScreensRoutes.Media("p1", url))
        // the device can play that address: one minute of audio
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url), emptyMap()), ShadowMediaPlayer.MediaInfo(60_000, 0))
        // the service answers the manager's bind
        val service = Robolectric.buildService(MediaService::class.java).create().get()
        // Makes a bind to MediaService's component return this service's binder; without it the
        // manager's bind would reach no service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService::class.java), service.onBind(Intent()))

        // The id "p1" matches the media registered on the server above.
        val param = MediaParam("p1", "ORIGINAL_POST")
        val player = MediaManager.getInstance()
        player.play(MediaContext(Audio(), param))
        // Playback starts asynchronously through the service, so the test polls instead of
        // asserting at once.
        waitFor { player.isPlaying(param) }
        // Playing puts the service in the foreground with a notification.
        assertNotNull(shadowOf(service).lastForegroundNotification)

        // Sent as an app-wide broadcast rather than by calling a receiver, so the pause shows that
        // a registered receiver reacts while audio plays.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        waitFor { !player.isPlaying(param) }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun longPressOnAPostsMusicOpensTheCardsOfTheFeedsMusicWhoseCoverPlaysIt() {
        val me = loginAs()
        val cover = File(app.cacheDir, "cover.png")
        // Writes a real 40x40 PNG, so the covers load from a file URI.
        cover.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Posts are added A then B, so B is the newer one and comes first in the feed.
        val posts = listOf("Song A", "Song B").map { title ->
            val post = server.state.addPost(me.username, "listen to $title")
            // a post sharing a music link, as the link parser gives it, and the audio it plays
            server.state.locked { FeedPostRoutes.feedState(this).linkInfo[post.id] = mapOf("type" to "AUDIO", "title" to title,
                    "linkUrl" to "${server.url}/music/$title", "audio" to mapOf("title" to title, "author" to "Band", "image" to mapOf("picUrl" to Uri.fromFile(cover).toString()))) }
            val url = "${server.url}/$title.mp3"
            // Each post id gets its own URL, and each URL gets one minute of playable audio in the
            // shadow player.
            ScreensRoutes.addMedia(server.state, ScreensRoutes.Media(post.id, url))
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url), emptyMap()), ShadowMediaPlayer.MediaInfo(60_000, 0))
            post
        }
        val service = Robolectric.buildService(MediaService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService::class.java), service.onBind(Intent()))
        // The splash must finish before the home screen is taken as the next started activity.
        val splash = open(Intent(app, SplashActivity::class.java))
        waitFor { splash.isFinishing }
        // the home feed, newest post first
        val main = openStarted()
        var pressed: View? = null
        // Looked up repeatedly because the feed fills in only after the server answers; the first
        // media area found belongs to the newest post, Song B.
        waitFor { pressed = main.findViewById<View>(R.id.lay_media_area); pressed != null }
        pressed!!.performLongClick()
        // The long press starts the card screen, built here from the started intent.
        val card = openStarted() as MediaCardActivity
        // the cards show once the backdrop is blurred and the first card's cover is loaded
        waitFor { card.layContainer.isShown }
        val cards = card.layContainer.getChildAt(0) as RecyclerView
        // the music of the pressed post and of the posts after it
        assertEquals(listOf("listen to Song B", "listen to Song A"), (cards.adapter as MediaCardAdapter).items.map { it.content })
        assertTrue(shownTexts(cards).containsAll(listOf("Song B - Band", "Song A - Band")))
        // the top card's cover plays its music on the main screen's player
        touch(cards.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.iv_pic))
        val player = MediaManager.getInstance()
        // posts[1] is Song B; both the current media and its playing state must match before the
        // wait ends.
        waitFor { player.mediaContext?.param?.id == posts[1].id && player.isPlaying(player.mediaContext!!.param) }
        // Stops playback so it does not run on into later tests.
        player.stop()
    }
}
