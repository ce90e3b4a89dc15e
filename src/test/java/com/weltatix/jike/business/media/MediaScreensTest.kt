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
import com.weltatix.jike.business.personalupdate.ui.PersonalUpdateFragment
import com.weltatix.jike.business.media.card.MediaCardActivity
import com.weltatix.jike.business.media.card.MediaCardAdapter
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.activity.RgFragHubActivity
import com.weltatix.jike.ui.fragment.RgListFragment
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import java.io.File
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Audio playback: MediaPlayerManager → MediaService (its Messenger) → the device's MediaPlayer. */
class MediaScreensTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun audioPlaysInTheServiceAndPausesWhenTheOutputBecomesNoisy() {
        loginAs()
        val url = "${server.url}/song.mp3"
        ScreensRoutes.addMedia(server.state, ScreensRoutes.Media("p1", url))
        // the device can play that address: one minute of audio
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url), emptyMap()), ShadowMediaPlayer.MediaInfo(60_000, 0))
        // the service answers the manager's bind
        val service = Robolectric.buildService(MediaService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService::class.java), service.onBind(Intent()))

        val param = MediaParam("p1", "ORIGINAL_POST")
        val player = MediaManager.getInstance()
        player.play(MediaContext(Audio(), param))
        waitFor { player.isPlaying(param) }
        assertNotNull(shadowOf(service).lastForegroundNotification)

        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        waitFor { !player.isPlaying(param) }
    }

    @Test
    fun longPressOnAPostsMusicOpensTheCardsOfTheFeedsMusic() {
        val me = loginAs()
        val cover = File(app.cacheDir, "cover.png")
        cover.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        for (title in listOf("Song A", "Song B")) {
            val post = server.state.addPost(me.username, "listen to $title")
            // a post sharing a music link, as the link parser gives it
            server.state.locked { FeedPostRoutes.feedState(this).linkInfo[post.id] = mapOf("type" to "AUDIO", "title" to title,
                    "linkUrl" to "${server.url}/music/$title", "audio" to mapOf("title" to title, "author" to "Band", "image" to mapOf("picUrl" to Uri.fromFile(cover).toString()))) }
        }
        server.state.addPost(me.username, "no music here")
        val feed = Robolectric.buildActivity(RgFragHubActivity::class.java, Navigator.buildFragmentIntent(app, PersonalUpdateFragment::class.java)).setup().visible().get()
        val list = (feed.supportFragmentManager.fragments.first { it is RgListFragment<*> } as RgListFragment<*>).apply { userVisibleHint = true }.recyclerView
        waitFor { list.adapter.items.count { it is OriginalPost } == 3 }
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        val pressed = (0 until list.childCount).map { list.getChildAt(it) }.first { "listen to Song B" in shownTexts(it) }
        pressed.findViewById<View>(R.id.lay_media_area).performLongClick()
        val screen = Robolectric.buildActivity(MediaCardActivity::class.java, shadowOf(feed).nextStartedActivity).setup().visible()
        val card = screen.get()
        // the cards show once the backdrop is blurred and the first card's cover is loaded
        waitFor { card.layContainer.visibility == View.VISIBLE }
        val cards = card.layContainer.getChildAt(0) as RecyclerView
        // the music of the pressed post and of the posts after it
        assertEquals(listOf("listen to Song B", "listen to Song A"), (cards.adapter as MediaCardAdapter).items.map { it.content })
        assertTrue(shownTexts(cards).containsAll(listOf("Song B - Band", "Song A - Band")))
        screen.pause().stop().destroy() // its cards leave the event bus
    }
}
