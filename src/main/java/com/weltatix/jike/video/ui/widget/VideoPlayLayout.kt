/*
 * Hosts a video TextureView with a cover ImageView on top, and sizes itself for the video.
 * onMeasure takes one of three paths. With a fit mode and a positive width-to-height ratio, it
 * fits the parent's spec sizes through TransitionAnimator and measures exactly to that size.
 * Otherwise it uses the last video size given, and failing that the default FrameLayout measure.
 * The setters for size, fit mode and ratio store their value and request a layout only when it
 * changes. Cover handling works as a pair: setCurrentFrame records the current video id with a
 * frame, and checkCurrentFrame later hides the cover and reports whether that id still matches.
 */
package com.weltatix.jike.video.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.core.log.Logger
import io.belvinor.jellow.R
import com.weltatix.jike.video.player.VideoStatusManager
import com.weltatix.jike.video.ui.VideoContainer
import com.weltatix.jike.video.ui.animation.TransitionAnimator
import com.weltatix.jike.video.ui.exception.LayoutInvalidException
import io.belvinor.android.sdk.core.view.safeRequestLayout

class VideoPlayLayout : NightFrameLayout, VideoContainer {
    private lateinit var textureView: TextureView
    private lateinit var coverView: ImageView
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    private var w2hRatio: Float = 0f
    /**
     * Video id recorded by setCurrentFrame; reset sets it to null, and checkCurrentFrame compares
     * against it.
     */
    private var currentFrameId: String? = null
    /**
     * Receives false from reset and true from checkCurrentFrame.
     */
    var onValidChangeListener: ((isValid: Boolean) -> Unit)? = null
    /**
     * Reused in onMeasure so that measuring allocates nothing; index 0 is width and index 1 is
     * height. measureSpecSize holds the spec sizes, and fittedSize holds the result read back
     * after TransitionAnimator.
     */
    private val measureSpecSize = IntArray(2)
    private val fittedSize = IntArray(2)

    /**
     * NONE disables ratio fitting, so onMeasure falls back to the video size; toggleFitMode never
     * returns to NONE.
     */
    private var fitMode = FitMode.FIT_MODE_NONE

    enum class FitMode {
        FIT_MODE_NONE,
        FIT_MODE_CENTER,
        FIT_MODE_CENTER_CROP
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    private fun inflateLayout() {
        // The layout is inflated even in edit mode, but findViews is skipped there, so the
        // lateinit views stay unset and any method touching them would throw.
        FrameLayout.inflate(context, R.layout.layout_video_play, this)
        if (isInEditMode) {
            return
        }
        findViews()
    }

    private fun findViews() {
        textureView = findViewById(R.id.texture_view)
        coverView = findViewById(R.id.iv_cover)
    }

    fun reset() {
        // The frame id is forgotten, the texture is covered with a black image, and listeners are
        // told the content is not valid.
        currentFrameId = null
        coverView.setImageResource(R.color.black)
        coverView.visibility = View.VISIBLE
        onValidChangeListener?.invoke(false)
    }

    fun setCurrentFrame(bitmap: Bitmap?) {
        // A null bitmap keeps the cover already shown, but the id is still recorded, so
        // checkCurrentFrame can match without a new image.
        if (bitmap != null) {
            coverView.setImageBitmap(bitmap)
            coverView.visibility = View.VISIBLE
        }
        currentFrameId = VideoStatusManager.instance.currentVideoId()
    }

    fun checkCurrentFrame(): Boolean {
        // The cover is hidden and the listener is told "valid" whatever the result. The return
        // value only says whether the recorded frame belongs to the video now current. After reset
        // it is true only when currentVideoId is also null.
        if (coverView.isShown) {
            coverView.visibility = View.GONE
        }
        onValidChangeListener?.invoke(true)
        return TextUtils.equals(VideoStatusManager.instance.currentVideoId(), currentFrameId)
    }

    override fun getTextureView(): TextureView? {
        return textureView
    }

    // Only re-layout when either dimension changes by more than 3 px
    fun setVideoSize(width: Int, height: Int) {
        // Tolerance example: with 1280x720 stored, a call with 1282x720 changes nothing and keeps
        // 1280, while 1284x720 is stored and triggers a layout. onMeasure uses these sizes only
        // when the fit path is off.
        if (Math.abs(videoWidth - width) > 3 || Math.abs(videoHeight - height) > 3) {
            videoWidth = width
            videoHeight = height
            requestLayout()
        }
    }

    fun setFitMode(fitMode: FitMode) {
        if (this.fitMode == fitMode) {
            return
        }
        this.fitMode = fitMode
        requestLayout()
    }

    fun toggleFitMode() {
        // From FIT_MODE_NONE, as from any mode other than CENTER, the toggle goes to
        // FIT_MODE_CENTER.
        val target = if ( fitMode == FitMode.FIT_MODE_CENTER ) {
            FitMode.FIT_MODE_CENTER_CROP
        } else {
            FitMode.FIT_MODE_CENTER
        }
        setFitMode(target)
    }

    val isCenterCrop: Boolean get() = fitMode == FitMode.FIT_MODE_CENTER_CROP

    fun setW2hRatio(ratio: Float) {
        // Exact float comparison; a ratio of zero or below turns the fit path in onMeasure off.
        if (w2hRatio == ratio) return
        w2hRatio = ratio
        this.safeRequestLayout()
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (fitMode != FitMode.FIT_MODE_NONE && w2hRatio > 0) {
            // Fit path: the parent's spec sizes are read and their modes ignored.
            // TransitionAnimator is expected to write the fitted width and height into fittedSize,
            // and the children are then measured with both as EXACTLY.
            measureSpecSize[0] = MeasureSpec.getSize(widthMeasureSpec)
            measureSpecSize[1] = MeasureSpec.getSize(heightMeasureSpec)
            if (fitMode == FitMode.FIT_MODE_CENTER) {
                TransitionAnimator.calcContain(measureSpecSize, fittedSize, w2hRatio)
            } else {
                TransitionAnimator.calcCover(measureSpecSize, fittedSize, w2hRatio)
            }
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(fittedSize[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(fittedSize[1], MeasureSpec.EXACTLY)
            )
            // After measuring, both this view and the texture must equal the fitted size. Any
            // mismatch is reported through Logger with all three sizes, and the measured result is
            // left as it is.
            if( measuredWidth != fittedSize[0]
                    || textureView.measuredWidth != fittedSize[0]
                    || measuredHeight != fittedSize[1]
                    || textureView.measuredHeight != fittedSize[1]) {
                // 尺寸计算错误，上报异常
                val error = "layout invalid! "
                Logger.get().report(
                        LayoutInvalidException((error
                                + "current VideoPlayLayout size is "
                                + measuredWidth + " - "
                                + measuredHeight + " "
                                + "textureView size is "
                                + textureView.measuredWidth + " - "
                                + textureView.measuredHeight
                                + "correct size is "
                                + fittedSize[0] + " - "
                                + fittedSize[1]))
                )
            }
        } else if (videoWidth == 0 || videoHeight == 0) {
            // No video size is known yet, so the view measures as a plain FrameLayout.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            // The video size is known and no fit is active, so the video's pixel size is taken
            // exactly and the parent's constraints are ignored.
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(videoWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(videoHeight, MeasureSpec.EXACTLY)
            )
        }
    }
}
