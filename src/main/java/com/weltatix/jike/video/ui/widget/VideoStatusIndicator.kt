/*
 * Overlay showing a shutter, error text and a retry/share action area, with visibility driven by a
 * bitmask passed to updateStatus. It starts with only the shutter shown. Before the first
 * auto-hide, a ready state schedules autoHide after two seconds. Afterwards, ready hides
 * everything and ended shows the actions. Retry clicks pass through only while actions are
 * visible, and each one hides the overlay.
 */
package com.weltatix.jike.video.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.core.util.ViewUtils
import io.belvinor.jellow.R
import io.belvinor.android.sdk.attr.color
import io.reactivex.Observable

class VideoStatusIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NightFrameLayout(context, attrs, defStyleAttr) {

    private lateinit var shutter: View
    private lateinit var errorDescription: TextView
    private lateinit var retryItemLayout: View
    private lateinit var retryText: View
    private lateinit var shareItemLayout: View

    private lateinit var videoActionLayout: View

    private var autoHidden: Boolean = false
    private var actionVisible: Boolean = false
    private val hideRunnable = Runnable { autoHide() }

    fun retryClicks(): Observable<Any> {
        // The filter drops clicks while the action area is hidden, and doOnNext clears the overlay
        // before subscribers react.
        return RxView.clicks(retryItemLayout)
                .filter { actionVisible }
                .doOnNext { hideAll() }
    }

    fun shareClicks(): Observable<Any> {
        return RxView.clicks(shareItemLayout)
    }

    init {
        initView()
    }

    private fun initView() {
        ViewUtils.inflateAttached(context, R.layout.layout_video_status, this)

        // In layout preview the lateinit views stay unassigned, so any later status call would
        // throw there.
        if (isInEditMode) return

        findViews()
        resetStatus()
    }

    private fun findViews() {
        shutter = findViewById(R.id.shutter)
        errorDescription = findViewById(R.id.tv_error_description)
        retryItemLayout = findViewById(R.id.lay_retry_item)
        retryText = findViewById(R.id.tv_retry)
        shareItemLayout = findViewById(R.id.lay_share_item)
        videoActionLayout = findViewById(R.id.lay_video_action)
    }

    fun resetStatus() {
        updateStatus(Mask.SHUTTER)
        // Clearing autoHidden makes the next ready state schedule a delayed hide again.
        autoHidden = false
    }

    fun updateStatus(status: Int) {
        // Each view follows its own bit. For example, status 0x02 (ERROR) hides the shutter and
        // actions but shows the error text and background, because 0x02 and 0x06 is nonzero.
        shutter.visibility = if (status and Mask.SHUTTER > 0) View.VISIBLE else View.GONE
        val showBackground = status and Mask.BACKGROUND > 0
        actionVisible = status and Mask.ACTION > 0
        videoActionLayout.visibility = if (actionVisible) View.VISIBLE else View.GONE
        errorDescription.visibility = if (status and Mask.ERROR > 0) View.VISIBLE else View.GONE
        // Colour 0 is fully transparent, so the background disappears when neither error nor
        // action is set.
        setBackgroundColor(if (showBackground) context.color(R.color.black_ar50) else 0)
    }

    fun hideActions() {
        shareItemLayout.visibility = View.GONE
        retryText.visibility = View.GONE
    }

    private fun hideAll() = updateStatus(0)

    fun autoHide() {
        // Cancelling the pending hide stops a direct call from being followed by a second
        // scheduled hide.
        removeCallbacks(hideRunnable)
        autoHidden = true
        hideAll()
    }

    fun onPlaybackState(state: Int) {
        if (!autoHidden) {
            // Until the first auto-hide, only the ready state has an effect; all other states are
            // ignored.
            if (STATE_READY == state) postDelayed(hideRunnable, 2000L)
            return
        }

        when (state) {

            STATE_READY -> hideAll()

            // Only ACTION set shows the actions and the background and hides the shutter and error
            // text.
            STATE_ENDED -> updateStatus(Mask.ACTION)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Without this, the delayed hide could run after the view has left the window.
        removeCallbacks(hideRunnable)
    }

    private object Mask {
        const val SHUTTER = 0x01
        const val ERROR = 0x02
        const val ACTION = 0x04
        /**
         * Background shows whenever either the error bit or the action bit is set.
         */
        const val BACKGROUND = ERROR or ACTION
    }

    companion object {
        private const val STATE_READY = 3
        private const val STATE_ENDED = 4
    }
}
