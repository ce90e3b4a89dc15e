/*
 * Maps playback onto a seek bar scaled 0 to 1000 and a position/duration label, and turns user
 * seeks into a fractional seek. Playback pushes values through updateProgress, which does nothing
 * while a seek is in progress. A seek runs onStartSeek, then optional drags or stepProgress calls
 * that move the bar and label, then onStopSeek, which hands the fraction to seekToFraction and
 * clears the seeking flag. Subclasses supply the duration and react to seeking changes.
 */
package com.weltatix.jike.video.ui.widget

import android.annotation.SuppressLint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import io.belvinor.jellow.R
import com.weltatix.jike.video.VideoUtils
import io.belvinor.android.sdk.core.view.animateProgress
import io.belvinor.android.sdk.core.view.animateSecondaryProgress
import java.util.Locale

internal abstract class PlaybackSeekController(private val rootView: View) {

    private lateinit var playTimeText: TextView
    private lateinit var seekBar: SeekBar

    private var seeking = false
    /**
     * Bar position captured at onStartSeek and moved by stepProgress; onStopSeek(true) seeks to
     * this value instead of the bar's own progress.
     */
    private var progressValue = 0f

    protected abstract fun getDuration(): Long
    protected abstract fun onSeekingChanged(state: Boolean)
    protected abstract fun seekToFraction(fraction: Float)

    init {
        setupSeekBar()
    }

    private fun setupSeekBar() {
        // In edit mode the views are never looked up, so the lateinit fields stay unset.
        if (rootView.isInEditMode) {
            return
        }

        findViews(rootView)

        seekBar.max = 1000
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    updateTimeFromProgress(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                onStartSeek()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                onStopSeek(false)
            }
        })
    }

    private fun findViews(view: View) {
        playTimeText = view.findViewById(R.id.tv_play_time)
        seekBar = view.findViewById(R.id.seek_bar)
    }

    fun updateProgress(duration: Long, position: Long, buffered: Long) {
        if (seeking) {
            return
        }

        // Scales a time onto the 0 to 1000 bar. Duration 200000 with position 50000 gives 250, and
        // a zero duration gives 0 rather than dividing by zero.
        val scaler: (Long) -> Int = { if (duration == 0L) 0 else (1000 * it / duration).toInt() }
        seekBar.animateProgress(scaler(position), 100)
        seekBar.animateSecondaryProgress(scaler(buffered), 100)

        val timeText = String.format(Locale.US, "%s/%s", VideoUtils.formatDuration(position), VideoUtils.formatDuration(duration))
        playTimeText.text = timeText
    }

    protected open fun updateTimeFromProgress(progress: Int) {
        val duration = getDuration()
        if (duration > 0) {
            // Inverse of the scaling in updateProgress: progress 250 of 1000 with duration 200000
            // gives 50000. Without a positive duration the label is left unchanged.
            val position = progress * duration / seekBar.max
            val timeText = String.format(Locale.US, "%s/%s", VideoUtils.formatDuration(position), VideoUtils.formatDuration(duration))
            playTimeText.text = timeText
        }
    }

    fun onStartSeek() {
        seeking = true
        onSeekingChanged(true)
        progressValue = seekBar.progress.toFloat()
    }

    fun onStopSeek(useProgressValue: Boolean) {
        val fraction = (if (useProgressValue) progressValue.toInt() else seekBar.progress).toFloat()
        // Bar progress 250 becomes fraction 0.25. Seeking is still true during this call, so
        // updateProgress cannot move the bar meanwhile.
        seekToFraction(fraction / seekBar.max)

        onSeekingChanged(false)
        seeking = false
    }

    fun stepProgress(step: Float) {
        val max = Math.max(seekBar.max.toFloat(), 1f)
        val duration = getDuration().takeIf { it > 0 }
        // One step covers at most one minute of playback
        val stepSize = duration?.let {
            // Bar units per minute, capped at the whole bar. With max 1000, a 600000 duration
            // gives 100 per step, while 30000 hits the cap of 1000. An unknown duration also steps
            // the whole bar.
            Math.min(max * 60000 / it, max)
        } ?: max

        // Clamped to the range 1 to max, so stepping never lands on 0.
        progressValue = (progressValue + stepSize * step).coerceIn(1f, max)
        seekBar.progress = progressValue.toInt()
        updateTimeFromProgress(progressValue.toInt())
    }

    @SuppressLint("SetTextI18n")
    fun reset() {
        seekBar.progress = 0
        playTimeText.text = "00:00/00:00"
    }

    companion object
}
