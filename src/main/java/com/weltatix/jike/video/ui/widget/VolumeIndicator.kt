/*
 * Volume bar that animates to each new level and goes away after one second without changes. Each
 * setVolume registers the view with VideoHandlerRegistry.viewHandler and restarts a 1000 ms timer
 * whose runnable unregisters it. Detaching also unregisters it and cancels the timer and
 * animation. The registered flag keeps attach and detach calls paired.
 */
package com.weltatix.jike.video.ui.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.weltatix.jike.core.click.view.NightFrameLayout
import io.belvinor.jellow.R
import com.weltatix.jike.video.VideoHandlerRegistry
import io.belvinor.android.sdk.widget.cancel

class VolumeIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NightFrameLayout(context, attrs, defStyleAttr) {

    private lateinit var volumeProgress: ProgressBar

    private var animator: Animator? = null
    private var registered: Boolean = false
    private val hideRunnable = Runnable { toggleRegistration(false) }

    init {
        initView()
    }

    private fun initView() {
        FrameLayout.inflate(context, R.layout.layout_volume_indicator, this)
        volumeProgress = findViewById(R.id.progress_volume)
    }

    fun setVolume(volume: Float) {

        toggleRegistration(true)

        // Ending the previous animation jumps it to its target, so the new one starts from a
        // settled progress value.
        animator?.end()
        // volume is a fraction of max; 0.5 with max 100 animates toward 50.
        animator = ObjectAnimator.ofInt(volumeProgress, "progress", volumeProgress.progress, (volume * volumeProgress.max).toInt())
                .apply {
                    interpolator = AccelerateDecelerateInterpolator()
                    start()
                }
        // Resetting the timer means the bar hides one second after the last change, not the first.
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, 1000)
    }

    private fun toggleRegistration(register: Boolean) {
        // Repeated calls with the same value do nothing, so the handler never sees two attaches or
        // two detaches in a row.
        if (registered == register) return
        registered = register
        if (registered) VideoHandlerRegistry.viewHandler.onViewAttached(this)
        else VideoHandlerRegistry.viewHandler.onViewDetached(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(hideRunnable)
        toggleRegistration(false)
        animator?.cancel(true)
    }
}
