package com.weltatix.jike.business.media

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import com.weltatix.jike.apiserver.routes.ScreensRoutes
import com.weltatix.jike.business.launch.ui.SplashActivity
import com.weltatix.jike.business.main.ui.MainActivity
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The media plugin that the main screen shows once something plays (a tall screen keeps the feed's posts in view below its row of users to follow). */
@Config(qualifiers = "h2000dp")
class MediaPluginTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theFirstTapOnAMusicCoverInTheHomeFeedPlaysIt() {
        val me = loginAs()
        val post = server.state.addPost(me.username, "a tune for the morning")
        server.state.locked { FeedPostRoutes.feedState(this).linkInfo[post.id] = mapOf("type" to "AUDIO", "title" to "Morning",
                "linkUrl" to "${server.url}/music/morning", "audio" to mapOf("title" to "Morning", "author" to "Band")) }
        val url = "${server.url}/morning.mp3"
        ScreensRoutes.addMedia(server.state, ScreensRoutes.Media(post.id, url))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url), emptyMap()), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val service = Robolectric.buildService(MediaService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService::class.java), service.onBind(Intent()))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { splash.isFinishing }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        var cover: View? = null
        waitFor { cover = main.get().findViewById<View>(R.id.lay_music_play)?.findViewById(R.id.iv_media_cover); cover != null }
        cover!!.performClick()
        val player = MediaManager.getInstance()
        waitFor { player.mediaContext?.param?.id == post.id && player.isPlaying(player.mediaContext!!.param) }
        player.stop()
        main.pause().stop().destroy()
    }
}
