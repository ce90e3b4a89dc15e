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
import org.junit.Assert.assertNotNull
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
}
