/*
 * Turns the system's audio-becoming-noisy broadcast, sent for example when headphones are
 * unplugged, into a call to onAudioNoisy, ignoring other actions.
 */
package com.weltatix.jike.business.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

abstract class AudioNoisyReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
            onAudioNoisy()
        }
    }

    protected abstract fun onAudioNoisy()
}
