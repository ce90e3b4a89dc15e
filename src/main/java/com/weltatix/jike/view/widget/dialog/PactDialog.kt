/*
 * Builds a modal agreement dialog from a DialogStrategy whose confirm button becomes usable only
 * under the strategy's rule. The constructor inflates and fills the view, wires both buttons to
 * click handlers and starts with confirm disabled. show() then displays the dialog and calls
 * setupStrategy, which enables confirm at once, after a countdown or after scrolling to the
 * bottom, depending on the strategy's type. Either button click runs the strategy callback,
 * dismisses all dialogs for the context and records a stat event. The countdown stream is tied to
 * a SignalTrigger that is signalled when the dialog is dismissed.
 */
package com.weltatix.jike.view.widget.dialog

import android.content.Context
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.children
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.SignalTrigger
import com.weltatix.jike.widget.view.MaxHeightScrollView
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.doOnScrollChanged
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.dialog_pact.view.*
import java.util.concurrent.TimeUnit

/**
 * The private constructor means instances come only from the companion show, which builds and
 * displays the dialog in one step.
 */
class PactDialog private constructor(private val context: Context, private val strategy: DialogStrategy) {


    private val view = ViewUtils.inflate(context, R.layout.dialog_pact)
    /**
     * The countdown is composed with this trigger's transformer, and cancelSubscriptions emits its
     * signal when the dialog is dismissed.
     */
    private val subscriptions = SignalTrigger()

    init {
        // set background color
        ViewDecorator.newCornerFill(R.color.jike_background_white)
            .setRadius(8f)
            .bind(view)

        // set title and content
        view.tvTitle.text = strategy.title
        view.tvContent.text = strategy.content

        // set confirm button
        view.tvConfirm.text = strategy.confirmText

        // set cancel button
        view.tvCancel.text = strategy.cancelText

        // create tracker for button click
        val tracker = ButtonClickTracker(view, this)
        view.tvConfirm
            .clicks()
            .subscribe(ConfirmClickHandler(view, tracker, this))
        view.tvCancel
            .clicks()
            .subscribe(CancelClickHandler(view, tracker, this))

        // confirm button stays disabled until the strategy enables it
        updateConfirmButton(false)
    }

    /**
     * Runs only from show(), after the dialog is displayed, so the posted actions run against a
     * laid-out scroll view.
     */
    private fun setupStrategy() {
        when (strategy) {
            is PlainStrategy -> updateConfirmButton(true)

            is DialogSizeSpec -> {
                // A size of zero or less skips the countdown and enables confirm immediately.
                if (strategy.size > 0) {
                    // count down once per second, enabling the button when it reaches zero
                    Observable.intervalRange(0, (strategy.size + 1).toLong(), 0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .compose(subscriptions.asTransformer())
                        .subscribe { sec ->
                            val delta = (strategy.size - sec).toInt()
                            // intervalRange emits 0..size, one per second, starting at once; with
                            // size 3 the ticks 0,1,2,3 give delta 3,2,1,0, so the label counts
                            // "(3)", "(2)", "(1)" and then shows plain confirmText with the button
                            // enabled.
                            updateConfirmButton(delta == 0, strategy.confirmText + if (delta == 0) "" else "($delta)")
                        }
                } else {
                    updateConfirmButton(true)
                }
            }

            is DialogBaseStyle -> {
                // Only ever enables the button; scrolling back up leaves it enabled.
                val action = {
                    if (isScrolledToBottom(view.scrollView)) {
                        updateConfirmButton(true)
                    }
                }
                // Checked on every scroll change, so confirm unlocks once the reader reaches the
                // end.
                view.scrollView.doOnScrollChanged(action)

                // try invoke action just after scroll view has been laid out, or
                // the scrolled-to-bottom status will not be handled if scroll not
                // necessary.
                view.scrollView.post(action)
            }
        }

        // remove scroll indicator
        view.scrollView.post(ScrollBarFader(view.scrollView))
    }

    /**
     * A null text leaves the current label untouched; each call rebinds the background.
     */
    private fun updateConfirmButton(enabled: Boolean, text: String? = null) {
        val confirm = view.tvConfirm
        confirm.isEnabled = enabled

        // setup background color for button
        val colorRes = if (enabled) R.color.jike_yellow else R.color.jike_text_light_gray
        // Enabled uses a yellow fill with dark text; disabled uses a gray fill with white text.
        ViewDecorator
            .newCornerFill(colorRes)
            .setRadius(4f)
            .bind(confirm)

        // setup text color for button
        val textColorRes = if (enabled) R.color.text_dark_gray else R.color.white
        confirm.setTextColor(context.color(textColorRes))

        // setup text of button
        if (text != null) {
            confirm.text = text
        }
    }

    private fun cancelSubscriptions() {
        this.subscriptions.emitSignal()
    }

    fun show() {
        val dialog = DialogUtil.showCustomDialog(context, view, context.dip(40f))
        if (dialog != null) {
            // Non-cancelable, so only the two buttons close the dialog.
            dialog.setCancelable(false)
            dialog.setOnDismissListener { cancelSubscriptions() }
        }

        // Must follow showing the dialog so the scroll view's posted checks run after layout.
        setupStrategy()

        // Records that the pop-up was shown, tagged with the page name and the dialog title.
        ServiceHub.statService().trackViewEvent("pop_up_window", mapOf("page_name" to ServiceHub.statService().getContextName(context), "title" to strategy.title))
    }

    companion object {

        fun show(context: Context, strategy: DialogStrategy) {
            PactDialog(context, strategy).show()
        }

        /**
         * Compares the first child's bottom with the visible bottom; child bottom 1200, height
         * 400, scrollY 800 gives 0, so it counts as at the bottom. Throws if the scroll view has
         * no child.
         */
        private fun isScrolledToBottom(view: ScrollView): Boolean {
            val last = view.children.firstOrNull() ?: error("ScrollView has no child.")
            return last.bottom - (view.height + view.scrollY) <= 0
        }
    }

    /**
     * Posted after layout; when content still extends below the visible area, it sets the scroll
     * bar fade duration to zero.
     */
    private class ScrollBarFader(private val scrollView: MaxHeightScrollView) : Runnable {
        override fun run() {
            if (!isScrolledToBottom(scrollView)) {
                scrollView.setScrollBarFadeDuration(0)
            }
        }
    }

    private class ButtonClickTracker(val view: View, private val pact: PactDialog) {
        /**
         * Sends the clicked button's current text and type along with the page name and dialog
         * title.
         */
        fun trackClick(view: TextView, type: String) {
            ServiceHub.statService().trackClickEvent("pop_up_window", mapOf("page_name" to ServiceHub.statService().getContextName(this.view.context), "title" to pact.strategy.title, "content" to view.text, "button_type" to type))
        }
    }

    private class CancelClickHandler(val view: View, val tracker: ButtonClickTracker, val pact: PactDialog) : Consumer<Unit> {
        /**
         * Runs the callback before dismissing, then tracks the click; the view is still held, so
         * reading its label afterwards works.
         */
        override fun accept(t: Unit) {

            pact.strategy.onCancel?.invoke()
            DialogManager.dismissAll(view.context)

            val tvCancel = view.tvCancel
            tracker.trackClick(tvCancel, "cancel")
        }
    }

    private class ConfirmClickHandler(val view: View, val tracker: ButtonClickTracker, val pact: PactDialog) : Consumer<Unit> {

        /**
         * Clicks reach here only after setupStrategy has enabled the button, because a disabled
         * view does not deliver clicks.
         */
        override fun accept(t: Unit) {

            pact.strategy.onConfirm?.invoke()
            DialogManager.dismissAll(view.context)

            val tvConfirm = view.tvConfirm
            tracker.trackClick(tvConfirm, "confirm")
        }
    }
}
