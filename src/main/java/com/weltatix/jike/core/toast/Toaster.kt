/*
 * Shows app-wide toasts from a shared layout, built through ToastReflector, and keeps a reference
 * to the last one shown. Each show call first cancels that toast, then posts the build-and-show
 * work delayed by the value cancelCurrent returns, giving the replaced toast 200 ms to leave. Text
 * goes through EmojiCompat when EmojiConfig.enabled is set, and a callback receives the toast
 * after show.
 */
package com.weltatix.jike.core.toast

import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.emoji.text.EmojiCompat
import io.belvinor.jellow.R
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.emoji.EmojiConfig
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.ViewUtils

object Toaster {

    /**
     * Cleared by cancelCurrent; only this toast can be cancelled.
     */
    private var currentToast: Toast? = null

    fun showStyled(text: CharSequence, callback: ActionCallback<Toast>? = null) {
        // ToastStyler resizes the text and removes the background after show, then calls the
        // caller's callback.
        Toaster.showText(text, Toaster.ToastStyler(callback))
    }

    @JvmStatic
    fun showLong(text: CharSequence, callback: ActionCallback<Toast>? = null) {
        // 3500 is above the 2000 cut in showToast, so the toast becomes LENGTH_LONG.
        showToast(text, 3500, callback)
    }

    @JvmStatic
    @JvmOverloads
    fun showRes(@StringRes resId: Int, callback: ActionCallback<Toast>? = null) {
        showText(ResUtil.getString(resId), callback)
    }

    @JvmStatic
    @JvmOverloads
    fun showText(text: CharSequence, callback: ActionCallback<Toast>? = null) {
        showToast(text, Toast.LENGTH_SHORT, callback)
    }

    @JvmStatic
    @JvmOverloads
    fun showToast(text: CharSequence, style: Int, callback: ActionCallback<Toast>? = null) {
        // Add a slight delay to cancel any existing toasts; this prevents multiple toasts from overlapping.
        ServiceHub.handlerService.postDelayed(toast@{
            // Runs after the delay from cancelCurrent, which is computed before posting: 0 when
            // nothing is showing, 200 after a cancel.
            val view = ViewUtils.inflate(appContext(), R.layout.core_default_toast)
            val tvToast = view.findViewById<TextView>(R.id.tv_toast)
            tvToast.text = text.processEmoji()
            val toast = ToastReflector.createToast(appContext()).apply {
                this.view = view
                // style is compared as milliseconds: LENGTH_SHORT (0) gives short, and 3500 gives
                // long.
                duration = if (style > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                show()
            }

            callback?.apply {
                call(toast)
            }
            currentToast = toast
        }, cancelCurrent().toLong())
    }

    @JvmStatic
    fun cancelCurrent(): Int {
        var cancelDelay = 0
        // The delay becomes 200 ms only when there was a toast to cancel.
        currentToast?.let { toast ->
            cancelDelay = 200
            toast.cancel()
            currentToast = null
        }
        return cancelDelay
    }

    private fun appContext() = ServiceHub.application

    private fun CharSequence.processEmoji(): CharSequence {
        if (EmojiConfig.enabled) {
            return EmojiCompat.get().process(this)
        }
        return this
    }

    private class ToastStyler(private val callback: ActionCallback<Toast>?) : ActionCallback<Toast> {

        override fun call(toast: Toast) {
            applyStyle(toast)
        }

        private fun applyStyle(toast: Toast) {
            val view = toast.view
            val tv = view.findViewById<TextView>(R.id.tv_toast)
            // The dimension is already in pixels, so COMPLEX_UNIT_PX stops it being scaled again.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimensionPixelSize(R.dimen.text_20).toFloat())
            tv.background = null
            callback?.apply {
                call(toast)
            }
        }
    }

    @JvmStatic
    fun showCenter(text: CharSequence) {
        // Add a slight delay to cancel any existing toasts; this prevents multiple toasts from overlapping.
        ServiceHub.handlerService.postDelayed(toast@{
            val view = ViewUtils.inflate(appContext(), R.layout.core_default_toast)
            val tvToast = view.findViewById<TextView>(R.id.tv_toast)
            tvToast.text = text.processEmoji()
            val toast = ToastReflector.createToast(appContext()).apply {
                this.view = view
                duration = Toast.LENGTH_SHORT
                // Unlike showToast, this path takes no callback and always uses the short
                // duration, centered with zero offsets.
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
            currentToast = toast
        }, cancelCurrent().toLong())
    }

    @JvmStatic
    fun showCenterRes(@StringRes resId: Int) {
        showCenter(appContext().getString(resId))
    }
}
