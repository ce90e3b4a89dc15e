/*
 * Switches a player overlay between hidden, a loading spinner, and a replay panel with replay and
 * skip buttons plus an auto-advance countdown. onPlayState maps player codes onto those three
 * display states. applyPlayState first cancels any running countdown, then sets visibility, and
 * for the panel wires its buttons through setupReplay. A callback, if set, decides which skip
 * buttons appear and is told to skip via onStateChanged, while onReplay is left to subclasses.
 * hintShown gates the countdown so it runs only after some non-completion state has been seen
 * since the last resetState.
 */
package com.weltatix.jike.video.ui.widget

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.util.DrawableUtils
import io.belvinor.jellow.R
import com.weltatix.jike.video.VideoHandlerRegistry
import com.weltatix.jike.video.VideoUtils
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit

internal abstract class ReplayController(layReplay: View, loadingProgressBar: ProgressBar) {

    private lateinit var skipPreviousButton: ImageView
    private lateinit var replayButton: ImageView
    private lateinit var skipNextButton: ImageView
    private lateinit var indicatorText: TextView

    private val replayLayout: View = layReplay
    private val loadingBar: ProgressBar = loadingProgressBar
    /**
     * Read each time the panel is set up; null leaves both skip buttons hidden and starts no
     * countdown.
     */
    var callback: VideoStatusCallback? = null

    private var countdownDisposable: Disposable? = null
    /**
     * Set by any player state other than completion and cleared only by resetState.
     */
    private var hintShown = false

    init {
        bindViews()
        DrawableUtils.tintProgressBar(loadingBar, replayLayout.context.color(R.color.white))
    }

    private fun bindViews() {
        skipPreviousButton = replayLayout.findViewById(R.id.iv_skip_previous)
        replayButton = replayLayout.findViewById(R.id.iv_replay)
        skipNextButton = replayLayout.findViewById(R.id.iv_skip_next)
        indicatorText = replayLayout.findViewById(R.id.tv_indicator)
    }

    abstract fun onReplay()

    open fun setControlsVisible(visible: Boolean) {}

    fun onPlayState(state: Int) {
        if (state != STATE_COMPLETED) {
            hintShown = true
        }

        val replayState = when (state) {
            STATE_PREPARING -> STATE_LOADING
            STATE_COMPLETED -> STATE_REPLAY
            else -> STATE_DEFAULT
        }
        applyPlayState(replayState)
    }

    fun resetState() {
        applyPlayState(STATE_DEFAULT)
        hintShown = false
    }

    private fun applyPlayState(state: Int) {
        // A pending countdown is cancelled on every state change, so leaving or re-entering the
        // panel never lets an old countdown skip ahead.
        disposeCountdown()
        when (state) {
            STATE_DEFAULT -> {
                loadingBar.visibility = View.GONE
                replayLayout.visibility = View.GONE
                setControlsVisible(false)
            }
            STATE_LOADING -> {
                loadingBar.visibility = View.VISIBLE
                replayLayout.visibility = View.GONE
                setControlsVisible(true)
            }
            else -> {
                loadingBar.visibility = View.GONE
                replayLayout.visibility = View.VISIBLE
                setControlsVisible(true)
                setupReplay()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun setupReplay() {
        // Each button click shows the spinner first, which also cancels the countdown before the
        // action runs.
        val showLoading: (Any) -> Unit = { applyPlayState(STATE_LOADING) }
        RxView.clicks(replayButton)
                .doOnNext(showLoading)
                .subscribe {
                    onReplay()
                }

        val cb = callback
        // Elvis binds before &&, so a null callback or a refusal hides the button, as does a
        // callback reporting playing.
        val canSkipPrevious = cb?.handleState(STATE_SKIP_PREVIOUS) ?: false && cb?.isPlaying != true
        skipPreviousButton.takeIfVisible(gone = true, predicate = { canSkipPrevious })?.let { v ->
            RxView.clicks(v)
                    .doOnNext(showLoading)
                    .subscribe {
                        callback?.onStateChanged(STATE_SKIP_PREVIOUS)
                    }
        }

        val skipNext = cb?.handleState(STATE_SKIP_NEXT) == true
        // The countdown needs skip-next support, video enabled for the player, and hintShown. For
        // example, a reset followed straight away by completion shows no indicator.
        val showIndicator = skipNext && VideoUtils.isVideoEnabledForPlayer() && hintShown
        indicatorText.visibility = if (showIndicator) View.VISIBLE else View.GONE
        if (showIndicator) {
            val priority = cb!!.priority
            if (priority > 0) {
                val name = cb!!.debugName.replace("\n", "")
                // Counts the remaining seconds down to zero, then moves on to the next item
                countdownDisposable = Observable.intervalRange(0, (priority + 1).toLong(), 0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .map { priority - it }
                        .doOnNext {
                            indicatorText.text = String.format(Locale.CHINA, "%ds后播放 \"%s\"", it, VideoHandlerRegistry.playerHandler.formatUrl(name, 15, 15))
                        }
                        .doOnNext {
                            // Stops the countdown once the panel is no longer on screen, so no
                            // skip fires for a hidden panel; a detach does the same below.
                            if (!replayLayout.isShown) {
                                disposeCountdown()
                            }
                        }
                        .filter { it == 0L }
                        .doOnNext { callback!!.onStateChanged(STATE_SKIP_NEXT) }
                        .subscribe()
                RxView.detaches(replayLayout).subscribe { disposeCountdown() }
            } else {
                // A priority of zero or less skips to the next item at once, without counting
                // down.
                callback!!.onStateChanged(STATE_SKIP_NEXT)
            }
        }

        // Shown only if the callback accepts skip-next and is not reporting playing, whether or
        // not the countdown ran.
        skipNextButton.takeIfVisible(gone = true, predicate = { skipNext && callback?.isPlaying != true })?.let { v ->
            RxView.clicks(v)
                    .doOnNext(showLoading)
                    .subscribe {
                        callback!!.onStateChanged(STATE_SKIP_NEXT)
                    }
        }
    }

    private fun disposeCountdown() {
        // Nulling the field makes repeated calls no-ops.
        countdownDisposable?.let {
            it.dispose()
            countdownDisposable = null
        }
    }

    companion object {
        private const val STATE_DEFAULT = 0
        private const val STATE_LOADING = 1
        private const val STATE_REPLAY = 2

        /**
         * Player codes received by onPlayState. They share values with the display states above
         * but form a separate set, so 2 here means preparing.
         */
        private const val STATE_PREPARING = 2
        private const val STATE_COMPLETED = 4

        /**
         * Codes passed to the callback's handleState and onStateChanged.
         */
        private const val STATE_SKIP_PREVIOUS = -1
        private const val STATE_SKIP_NEXT = 1
    }
}
