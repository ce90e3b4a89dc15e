/*
 * Full-screen preview of a local video file that hands playback work to a PreviewPresenter and
 * reports the chosen video back to callers. The presenter drives playback through
 * VideoStatusManager and calls back into this view through PreviewView to set the size, the ratio,
 * play-button visibility and the error state. A valid setVideoSize call is what lets OK clicks
 * through and recolours the OK button; until then observeOkClicks emits nothing. A long press
 * shows the mute box already checked, which marks the stored size as muted, and reset hides it
 * again. Detaching from the window detaches the presenter.
 */
package com.weltatix.jike.video.ui.preview

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.BarUtil
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.player.VideoPlayerControl
import io.belvinor.jellow.R
import com.weltatix.jike.video.ui.VideoContainer
import com.weltatix.jike.video.ui.VideoView
import com.weltatix.jike.video.ui.widget.VideoPlayLayout
import com.weltatix.jike.widget.view.ViewDecorator
import io.reactivex.Observable

/**
 * 本地视频预览界面
 */
class LocalPreviewLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), PreviewView {

    private val playLayout: VideoPlayLayout
    private val playButton: View
    private val shadowTop: View
    private val backButton: View
    private val shadowBottom: View
    private val muteCheckBox: CheckBox
    private val okView: View

    private val presenter: PreviewPresenter

    /**
     * Stays null until setVideoSize gets a positive width and height; the long-press and OK-click
     * streams both filter on it.
     */
    private var videoSize: VideoSize? = null

    /**
     * Value handed to OK-click subscribers; muted follows the mute check box while this instance
     * is held.
     */
    class VideoSize(val width: Int, val height: Int) {
        var muted: Boolean = false
    }

    init {
        View.inflate(context, R.layout.video_layout_local_preview, this)
        playLayout = findViewById(R.id.lay_video_play)
        playButton = findViewById(R.id.lay_play)
        shadowTop = findViewById(R.id.lay_shadow_top)
        backButton = findViewById(R.id.iv_back)
        shadowBottom = findViewById(R.id.lay_shadow_bottom)
        muteCheckBox = findViewById(R.id.cb_mute)
        okView = findViewById(R.id.tv_ok)
        presenter = LocalPreviewPresenter(this)

        playLayout.setFitMode(VideoPlayLayout.FitMode.FIT_MODE_CENTER)
        // The grey fill marks OK as not ready; setVideoSize rebinds it in yellow.
        ViewDecorator.newCornerFill(R.color.jike_text_light_gray)
                .bind(okView)
        // Taps anywhere on the layout toggle play and pause once the presenter has a controller.
        RxView.clicks(this)
                .subscribe { presenter.togglePlayPause() }
        muteCheckBox.setOnCheckedChangeListener { _, isChecked ->
            videoSize?.muted = isChecked
        }
        RxView.longClicks(this)
                .filter { videoSize != null }
                .subscribe {
                    muteCheckBox.setVisibility(View.VISIBLE)
                    // Checking the box fires the listener above, so the stored size becomes muted
                    // too.
                    muteCheckBox.isChecked = true
                }
        // Deferred until after layout so the measured height is known; the bottom shadow then
        // grows by the navigation bar height, e.g. 120 + 48 = 168 px.
        post {
            shadowBottom.apply {
                this.layoutParams.apply {
                    height = shadowBottom.height + BarUtil.navigationBarHeight
                    shadowBottom.layoutParams = this
                }
            }
        }
    }

    /**
     * Throws ClassCastException if the play layout is not a VideoContainer.
     */
    override fun getContainer(): VideoContainer {
        return getVideoPlayLayout() as VideoContainer
    }

    fun setStatusBarHeight(statusBarHeight: Int) {
        shadowTop.setPadding(0, statusBarHeight, 0, 0)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detach()
    }

    fun play(videoPath: String) {
        presenter.play(videoPath)
    }

    fun register() {
        presenter.register()
    }

    fun observeOkClicks(): Observable<VideoSize> {
        return RxView.clicks(okView)
                .filter { videoSize != null }
                .map({ videoSize!! })
    }

    fun observeBackClicks() = RxView.clicks(backButton)

    fun reset() {
        muteCheckBox.visibility = View.GONE
        // Clears mute on the current size but keeps the size, so OK clicks still pass.
        videoSize?.apply { muted = false }
        isLongClickable = false
    }

    override fun updatePlaybackState(progress: Int) {

    }

    override fun setPlayButtonVisible(visible: Boolean) {
        playButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun getVideoPlayLayout() = playLayout

    override fun updateViewState(viewState: VideoView.ViewState) {
        // Only the error state acts: a toast, then the hosting activity is finished when the
        // context resolves to one.
        if (viewState == VideoView.ViewState.VIEW_STATE_ERROR) {
            Toaster.showText("视频解析出错")
            ContextUtils.getActivity(context)?.finish()
        }
    }

    override fun onReuse(bitmap: Bitmap?, ratio: Float) {
        applyRatio(ratio)
    }

    override fun setWidthHeightRatio(ratio: Float) {
        applyRatio(ratio)
    }

    override fun setVideoSize(width: Int, height: Int) {
        // Non-positive sizes are only logged, leaving any earlier size and the button colour
        // unchanged.
        if (width > 0 && height > 0) {
            videoSize = VideoSize(width, height)
            ViewDecorator.newCornerFill(R.color.jike_yellow)
                    .bind(okView)
        } else {
            Logger.get().error(IllegalStateException("Local video parse size error! width=$width height=$height"))
        }
    }

    override fun setupVideoController(controller: VideoPlayerControl) {
        presenter.attachController(controller)
    }

    private fun applyRatio(ratio: Float) {
        playLayout.setW2hRatio(ratio)
    }

}
