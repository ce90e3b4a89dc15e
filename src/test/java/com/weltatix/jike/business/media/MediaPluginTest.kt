/*
 * Plays a music post from the home feed and pauses it from the media bar. The post gets AUDIO link
 * info and a media URL on the server, and ShadowMediaPlayer gets an entry for that URL so the
 * player can prepare it. The real MediaService is bound so the app's bind reaches it. After
 * launching through the splash screen the test taps the cover, waits until MediaManager plays the
 * post, and taps the bar's play button. It then stops the shared MediaManager instance.
 */
package com.weltatix.jike.business.media

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import com.weltatix.jike.apiserver.routes.ScreensRoutes
import com.weltatix.jike.business.launch.ui.SplashActivity
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The media plugin that the main screen shows once something plays. */
@Config(qualifiers = "w360dp-h640dp")
class MediaPluginTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theFirstTapOnAMusicCoverInTheHomeFeedPlaysItAndThePlayersButtonPausesIt() {
        freshPlayer()
        val me = loginAs()
        val post = server.state.addPost(me.username, "a tune for the morning")
        server.state.locked { FeedPostRoutes.feedState(this).linkInfo[post.id] = mapOf("type" to "AUDIO", "title" to "Morning",
                "linkUrl" to "${server.url}/music/morning", "audio" to mapOf("title" to "Morning", "author" to "Band")) }
        val url = "${server.url}/morning.mp3"
        ScreensRoutes.addMedia(server.state, ScreensRoutes.Media(post.id, url))
        // ShadowMediaPlayer needs an entry for each data source: this one lasts 60000 ms and
        // prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url), emptyMap()), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val service = Robolectric.buildService(MediaService::class.java).create().get()
        // bindService for MediaService hands back the binder from this service's onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService::class.java), service.onBind(Intent()))
        val splash = open(Intent(app, SplashActivity::class.java))
        waitFor { splash.isFinishing }
        val main = openStarted()
        var cover: View? = null
        // The lookup is retried because the cover is not found until the feed's music card is on
        // screen.
        waitFor { cover = main.findViewById<View>(R.id.lay_music_play)?.findViewById(R.id.iv_media_cover); cover != null }
        touch(cover!!)
        val player = MediaManager.getInstance()
        // Both the media context's id must be the post's and the player must be playing it.
        waitFor { player.mediaContext?.param?.id == post.id && player.isPlaying(player.mediaContext!!.param) }
        // the player bar shows above the tabs; its button pauses the music
        val bar = main.findViewById<View>(R.id.lay_media_plugin)
        waitFor { "Morning" in shownTexts(bar) }
        touch(bar.findViewById(R.id.iv_media_play))
        waitFor { !player.isPlaying(player.mediaContext!!.param) }
        // Stops the singleton player so it is not left playing.
        player.stop()
    }
}
