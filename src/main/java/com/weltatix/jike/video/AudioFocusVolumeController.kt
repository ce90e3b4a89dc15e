/*
 * Exposes Android audio focus and the music stream volume through the Focusable contract. Each
 * FocusListener is wrapped once in an AudioFocusChangeAdapter and kept in listenerMap, so the same
 * adapter object is used both to request transient focus and later to abandon it. Volume is read
 * as a fraction of the stream maximum and changed one system step at a time. Ducking halves the
 * current volume and restoring doubles it, tracked by the muted flag. The adapter forwards focus
 * changes to the listener and to ServiceHub's audio service.
 */
package com.weltatix.jike.video

import android.content.Context
import android.media.AudioManager
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.Focusable
import com.weltatix.jike.core.contract.Focusable.FocusListener
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.Toaster

class AudioFocusVolumeController : Focusable {
    private val audioManager = ServiceHub.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * abandonAudioFocus only matches the adapter instance given to requestAudioFocus, so a
     * listener that is added again reuses its stored adapter instead of getting a new one.
     */
    private val listenerMap = HashMap<FocusListener, AudioFocusChangeAdapter>()
    private val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    override fun addFocusListener(listener: FocusListener) {
        var focusAction = listenerMap[listener]
        if (focusAction == null) {
            focusAction = AudioFocusChangeAdapter(listener)
            listenerMap[listener] = focusAction
        }
        // Focus is requested on every call, even when the listener was already registered.
        audioManager.requestAudioFocus(focusAction, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
    }

    override fun setFocusEnabled(enabled: Boolean) {
        try {
            // Moves the volume by one step. Exceptions are swallowed, so animateFocus only notices
            // a failure because the volume did not change.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, if (enabled) AudioManager.ADJUST_RAISE else AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
        } catch (igonred: Exception) {
        }
    }

    /**
     * An integer volume is divided by the maximum, so the value moves in steps of 1/maxVolume; for
     * example, volume 7 of 15 gives about 0.467.
     */
    override val focusProgress: Float
        get() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / maxVolume

    /**
     * Steps the volume until it passes target, so it can overshoot by one step. With a maximum of
     * 15, going from 5 (0.333) to target 0.5 passes through 6 and 7 and stops at 8 (0.533). If a
     * step leaves the volume unchanged, for example at the limit, it shows a toast and stops.
     */
    override fun animateFocus(target: Float, increase: Boolean) {
        var checkProgress = focusProgress
        if (increase) {
            if (checkProgress < target) {
                do {
                    setFocusEnabled(true)
                    val progress = focusProgress
                    if (progress == checkProgress) {
                        Toaster.showText("音量调节失败")
                        return
                    }
                    checkProgress = progress
                } while (progress < target)
            }
        } else {
            if (checkProgress > target) {
                do {
                    setFocusEnabled(false)
                    val progress = focusProgress
                    if (progress == checkProgress) {
                        Toaster.showText("音量调节失败")
                        return
                    }
                    checkProgress = progress
                } while (progress > target)
            }
        }
    }

    private var muted = false
    /**
     * setFocusLocked(false) sets muted and halves the volume. A later setFocusLocked(true) clears
     * muted and doubles it. Locking while not muted does nothing. Integer halving loses odd
     * values: 7 becomes 3, then 6.
     */
    override fun setFocusLocked(locked: Boolean) {
        if (muted || !locked) {
            muted = !locked
            val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, if (locked) volume * 2 else volume / 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
        }
    }

    override fun removeFocusListener(listener: FocusListener) {
        // An unknown listener is ignored. A known one loses its adapter before focus is abandoned.
        val listenerAdapter = listenerMap.remove(listener) ?: return
        audioManager.abandonAudioFocus(listenerAdapter)
    }


    class AudioFocusChangeAdapter(private val audioFocusChangeAction: FocusListener) : AudioManager.OnAudioFocusChangeListener {

        override fun onAudioFocusChange(focusChange: Int) {
            Logger.debug("audio focus change: %s", focusChange)
            // Only full or transient gains and losses reach the listener. Both duck-related codes
            // only change the volume through setFocusLocked. All other codes are only logged.
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> {
                    ServiceHub.getAudioService().setFocusLocked(true)
                }
                AudioManager.AUDIOFOCUS_GAIN,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> {
                    audioFocusChangeAction.onFocusChanged(true)
                    ServiceHub.getAudioService().setFocusLocked(true)
                }
                AudioManager.AUDIOFOCUS_LOSS,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    audioFocusChangeAction.onFocusChanged(false)
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    ServiceHub.getAudioService().setFocusLocked(false)
                }
            }
        }
    }

}
