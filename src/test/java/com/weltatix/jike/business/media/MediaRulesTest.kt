/*
 * Checks two rules under Robolectric with a bare Application. The first test drives an
 * AudioNoisyReceiver subclass directly and counts calls to its onAudioNoisy hook. The second
 * computes MediaPlaybackProgress's fraction, sends it through a Parcel and back, and checks the
 * case where nothing is set.
 */
package com.weltatix.jike.business.media

import android.app.Application
import android.content.Intent
import android.media.AudioManager
import android.os.Parcel
import com.weltatix.jike.business.media.domain.MediaPlaybackProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Rules the media player rests on: the noisy-output signal and the progress it reports. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaRulesTest {

    @Test
    fun onlyBecomingNoisyReachesTheReceiver() {
        // Each onReceive call is checked against this counter, so it shows exactly which intents
        // reach the hook.
        var noisy = 0
        val receiver = object : AudioNoisyReceiver() {
            override fun onAudioNoisy() {
                noisy++
            }
        }
        val context = RuntimeEnvironment.getApplication()
        // A headset-plug intent carries a different action, so the count must stay at zero.
        receiver.onReceive(context, Intent(Intent.ACTION_HEADSET_PLUG))
        assertEquals(0, noisy)
        receiver.onReceive(context, Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        assertEquals(1, noisy)
    }

    @Test
    fun progressIsPositionOverDurationAndSurvivesTheProcessBoundary() {
        val progress = MediaPlaybackProgress().apply { position = 30_000; duration = 120_000 }
        // 30,000 over 120,000 gives 0.25; a delta of 0 demands exact float equality.
        assertEquals(0.25f, progress.progress, 0f)
        val parcel = Parcel.obtain()
        progress.writeToParcel(parcel, 0)
        // Rewinds the parcel to its start; without this createFromParcel would begin reading past
        // the written data.
        parcel.setDataPosition(0)
        val back = MediaPlaybackProgress.createFromParcel(parcel)
        assertEquals(30_000L, back.position)
        assertEquals(120_000L, back.duration)
        // A progress with nothing set reports NaN rather than zero.
        assertTrue(MediaPlaybackProgress().progress.isNaN())
    }
}
