/*
 * Implements each declared Player.EventListener callback as an empty method. Subclasses can then
 * override only the events they need and inherit no-ops for the rest.
 */
package com.weltatix.jike.player

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

open class PlayerEventAdapter : Player.EventListener {

    override fun onSeekProcessed() {
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
    }

    override fun onPlayerError(error: ExoPlaybackException) {
    }

    /**
     * state receives Player.STATE_* values, and playWhenReady tells whether playback should run
     * once ready.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
    }

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
    }

    override fun onPositionDiscontinuity(state: Int) {
    }
}
