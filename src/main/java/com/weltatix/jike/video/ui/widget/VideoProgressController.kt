/*
 * Drives a video player's progress UI: a thin ProgressBar plus a seek area backed by a
 * PlaybackSeekController. initView builds two anonymous helpers. progressUpdater polls the player
 * through this view's postDelayed queue, and in onProgress it feeds each position to both the seek
 * helper and the thin bar. seekHelper turns seek input into player seeks and into time text sent
 * to the host. The player and host arrive later through setupVideoController and setHost, so the
 * callbacks read them as nullable and skip the player or host work while they are missing.
 * showSeekBar chooses which of the two progress views is attached.
 */
package com.weltatix.jike.video.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.player.VideoPlayerControl
import io.belvinor.jellow.R
import com.weltatix.jike.video.VideoHandlerRegistry
import com.weltatix.jike.video.VideoUtils
import com.weltatix.jike.video.ui.controller.VideoControllerHost
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.animateProgress
import io.reactivex.Observable
import java.util.Locale

class VideoProgressController : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private lateinit var laySeek: View
    private lateinit var laySeekContainer: View
    private lateinit var horizontalProgressBar: ProgressBar
    private lateinit var ivSwitchOrientation: ImageView
    private var videoController: VideoPlayerControl? = null
    private var seekHelper: PlaybackSeekController? = null
    private var progressUpdater: ProgressTracker? = null
    private var host: VideoControllerHost? = null

    private fun findViews() {
        horizontalProgressBar = findViewById(R.id.horizontal_progress_bar)
        laySeek = findViewById(R.id.lay_seek)
        laySeekContainer = findViewById(R.id.lay_seek_container)
        ivSwitchOrientation = findViewById(R.id.iv_switch_orientation)
    }

    private fun initView() {
        ViewUtils.inflateAttached(context, R.layout.layout_video_progress_controller, this)
        // In edit mode only the layout is inflated; the lateinit views and both helpers stay
        // unset.
        if (isInEditMode) {
            return
        }
        findViews()
        // Progress is kept in per-mille: 0..1000 spans the whole duration, a scale the seek time
        // text below also assumes.
        horizontalProgressBar.max = 1000
        horizontalProgressBar.progressDrawable = DrawableUtils.getTintedDrawable(context, R.drawable.progressbar_horizontal_video, context.color(R.color.white_ar50))

        seekHelper = object : PlaybackSeekController(laySeek) {
            // Player position in ms when a seek began, or Integer.MIN_VALUE if no player was set
            // then; that sentinel suppresses the time text.
            private var seekStart = 0
            override fun seekToFraction(per: Float) {
                videoController?.apply {
                    // Fraction times duration: for example, 0.25 of a 60000 ms video seeks to
                    // 15000.
                    val current = (this.duration * per).toInt()
                    seekTo(current)
                }
            }

            override fun updateTimeFromProgress(progress: Int) {
                super.updateTimeFromProgress(progress)
                // Local copies of the mutable properties let Kotlin smart-cast them after the null
                // check.
                val host = host
                val videoController = videoController
                if (host != null && videoController != null && seekStart != Integer.MIN_VALUE) {
                    val duration = videoController.duration
                    // Long math keeps progress times duration from overflowing Int. For example,
                    // progress 250 of a 60000 ms video gives 15000 ms, shown as current/total with
                    // the signed offset from seekStart.
                    val current = (progress.toLong() * duration / 1000).toInt()
                    val curText = String.format(Locale.US, "%s/%s", VideoUtils.formatDuration(current.toLong()), VideoUtils.formatDuration(duration.toLong()))
                    val offsetText = formatOffset(current - seekStart)
                    host.updateForwardText(curText, offsetText)
                }
            }

            override fun onSeekingChanged(start: Boolean) {
                if (start) {
                    // The baseline is taken before the host check, so it is kept even when no host
                    // is set.
                    seekStart = videoController?.currentPosition ?: Integer.MIN_VALUE
                }
                val host = host ?: return
                if (start) {
                    host.showForward()
                } else {
                    host.hideForward()
                }
            }

            override fun getDuration(): Long {
                // Without a player, the seek helper sees a zero duration.
                return videoController?.duration?.toLong() ?: 0
            }

            private fun formatOffset(offsetTime: Int): String {
                // Integer division truncates toward zero. Below 300 s the offset shows as signed
                // whole seconds, e.g. -12500 ms gives -12; otherwise it shows as signed minutes
                // with one decimal, e.g. 400000 ms gives +6.7.
                val second = offsetTime / 1000
                return if (Math.abs(second) < 300) {
                    String.format(Locale.CHINA, "%+d秒", second)
                } else {
                    String.format(Locale.CHINA, "%+.1f分", second / 60f)
                }
            }
        }

        progressUpdater = object : ProgressTracker() {
            override fun getPlayer(): VideoPlayerControl? {
                return videoController
            }

            override fun postCallback(runnable: Runnable, delay: Long) {
                // Scheduling goes through the view's own message queue, so polling runs on the UI
                // thread.
                postDelayed(runnable, delay)
            }

            override fun removeCallback(runnable: Runnable) {
                removeCallbacks(runnable)
            }

            override fun onProgress(duration: Long, position: Long, bufferPercent: Long) {
                // seekHelper is assigned before progressUpdater is created, so it is non-null
                // here.
                seekHelper!!.updateProgress(duration, position, bufferPercent)
                // Position is scaled to the bar's max of 1000: for example, 30000 of 60000 gives
                // 500.
                horizontalProgressBar.animateProgress((horizontalProgressBar.max * position / duration).toInt(), 100)
            }
        }
    }

    fun setSeekPadding(padding: Int) {
        // Only the horizontal padding changes; top and bottom padding are kept.
        laySeek.setPadding(padding, laySeek.paddingTop, padding, laySeek.paddingBottom)
    }

    fun setupVideoController(controller: VideoPlayerControl) {
        this.videoController = controller
    }

    fun updateProgress(delay: Int) {
        progressUpdater?.setPlayerState(delay)
    }

    fun setPlaying(isPlaying: Boolean) {
        progressUpdater?.setVisible(isPlaying)
    }

    fun showSeekBar(show: Boolean) {
        // The two views are swapped: the one to show goes to the registry viewHandler's
        // onViewAttached, and the other goes to onViewDetached.
        val handler = VideoHandlerRegistry.viewHandler
        if (show) {
            handler.onViewAttached(laySeekContainer)
            handler.onViewDetached(horizontalProgressBar)
        } else {
            handler.onViewAttached(horizontalProgressBar)
            handler.onViewDetached(laySeekContainer)
        }
    }

    fun orientationClicks(): Observable<Any> {
        // Once subscribed, emits on every click of the orientation icon.
        return RxView.clicks(ivSwitchOrientation)
    }

    fun setHost(host: VideoControllerHost) {
        this.host = host
    }

    fun setOrientationIcon(vertical: Boolean) {
        // True selects the portrait icon and false the landscape one.
        ivSwitchOrientation.setImageResource(
                if (vertical) {
                    R.drawable.ic_mediaplayer_videoplayer_portrait
                } else {
                    R.drawable.ic_mediaplayer_videoplayer_landscape
                }
        )
    }

    fun finishSeek() {
        seekHelper?.onStartSeek()
    }

    fun beginSeek() {
        seekHelper?.onStopSeek(true)
    }

    fun setSeekProgress(progress: Float) {
        seekHelper?.stepProgress(progress)
    }

    companion object
}
