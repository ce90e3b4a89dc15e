/*
 * Shows either a volume panel or a brightness panel, never both, while a gesture changes that
 * level. The constructor inflates the layout into the view itself and looks up both panels.
 * Outside the layout editor, it also gives both icons a transformer that turns their drawables
 * into alpha masks. Each showVolume or showBrightness call sets the visible panel's progress and
 * restarts a one-second timer that hands this view to the registry's view handler. Detaching from
 * the window cancels that timer.
 */
package com.weltatix.jike.video.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.video.VideoHandlerRegistry
import io.belvinor.jellow.R
import com.weltatix.jike.widget.animation.BitmapUtils
import com.weltatix.jike.widget.view.ShadowImageView
import io.belvinor.android.sdk.attr.dip

/**
 * Description: 手势调节的音量/亮度指示器
 */
class GestureIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Volume panel. adjustMargins sets its start margin and the brightness panel's end margin.
     */
    private lateinit var layVolume: View
    private lateinit var sivVolume: ShadowImageView
    private lateinit var progressVolume: VerticalProgressBar
    private lateinit var layBrightness: View
    private lateinit var sivBrightness: ShadowImageView
    private lateinit var progressBrightness: VerticalProgressBar

    init {
        init()
    }

    private fun findViews() {
        layVolume = findViewById(R.id.lay_volume)
        sivVolume = findViewById(R.id.siv_volume)
        progressVolume = findViewById(R.id.vertical_progress_volume)
        layBrightness = findViewById(R.id.lay_brightness)
        sivBrightness = findViewById(R.id.siv_brightness)
        progressBrightness = findViewById(R.id.vertical_progress_brightness)
    }

    private fun init() {
        ViewUtils.inflateAttached(context, R.layout.layout_video_gesture_indicator, this)
        findViews()

        if (isInEditMode) {
            return
        }

        // Turns an icon drawable into an alpha-only bitmap. A BitmapDrawable's own bitmap is used
        // directly; any other drawable is first drawn at its intrinsic size onto a new bitmap. If
        // BitmapUtils.createBitmap gives null, the lambda returns null.
        val toAlphaBitmap: (Drawable) -> Bitmap? = { drawable ->
            if (drawable is BitmapDrawable) {
                drawable.bitmap.extractAlpha()
            } else {
                var bitmap = null as Bitmap?
                BitmapUtils.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight)?.let {
                    val canvas = Canvas(it)
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                    bitmap = it.extractAlpha()
                }
                bitmap
            }
        }
        sivVolume.setDrawableBitmapTransformer(toAlphaBitmap)
        sivBrightness.setDrawableBitmapTransformer(toAlphaBitmap)
    }

    fun adjustMargins(slideOutDistance: Int) {
        val lpLeft = layVolume.layoutParams as ViewGroup.MarginLayoutParams
        // dip(20) is converted to pixels and the slide distance is added on top, so
        // slideOutDistance 30 gives 20dp in pixels plus 30.
        lpLeft.marginStart = context.dip(20) + slideOutDistance

        val lpRight = layBrightness.layoutParams as ViewGroup.MarginLayoutParams
        lpRight.marginEnd = context.dip(20) + slideOutDistance
        // The params are changed in place, so a layout pass must be requested before the new
        // margins take effect.
        requestLayout()
    }

    fun showVolume(progress: Float) {
        show(true, progress)
    }

    fun showBrightness(progress: Float) {
        show(false, progress)
    }

    private fun show(volume: Boolean, progress: Float) {
        visibility = VISIBLE
        layVolume.visibility = if (volume) VISIBLE else GONE
        layBrightness.visibility = if (volume) GONE else VISIBLE
        if (volume) {
            progressVolume.setProgress(progress)
        } else {
            progressBrightness.setProgress(progress)
        }
        // Cancelling first means repeated calls within a second push the hide back instead of
        // queuing several runs.
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, 1_000L)
    }

    private val hideRunnable: Runnable = Runnable {
        VideoHandlerRegistry.viewHandler.onViewDetached(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending hide so it cannot reach the registry after the view has left the window.
        removeCallbacks(hideRunnable)
    }

    companion object
}
