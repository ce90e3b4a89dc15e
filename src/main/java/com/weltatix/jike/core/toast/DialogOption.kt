/*
 * Gathers what a two-button option dialog needs into one object of read-only fields, which only
 * the private constructor can fill. Callers get a Builder from newBuilder, chain setters that each
 * store one value and return the same builder, and finish with build, which copies the values held
 * at that moment, so one builder can produce several options.
 */
package com.weltatix.jike.core.toast

import android.content.Context

/**
 * What a two-button option dialog shows; built with [newBuilder].
 */
class DialogOption private constructor(
    val context: Context,
    val title: String?,
    val content: CharSequence?,
    val positiveText: String?,
    val negativeText: String?,
    val positiveAction: (() -> Unit)?,
    /** False: back and outside touches don't dismiss the dialog; one of the buttons must be pressed. */
    val cancelable: Boolean
) {

    class Builder(private val context: Context) {
        private var title: String? = null
        private var content: CharSequence? = null
        private var positiveText: String? = null
        private var negativeText: String? = null
        private var positiveAction: (() -> Unit)? = null
        /**
         * Dialogs start cancelable; only cancelable(false) changes that.
         */
        private var cancelable = true

        fun title(title: String?) = apply { this.title = title }

        fun content(content: CharSequence?) = apply { this.content = content }

        fun positiveText(text: String?) = apply { this.positiveText = text }

        fun negativeText(text: String?) = apply { this.negativeText = text }

        /**
         * Runs when the positive button is pressed.
         */
        fun positiveAction(action: () -> Unit) = apply { this.positiveAction = action }

        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        /**
         * Any value that was never set stays null in the built option.
         */
        fun build() = DialogOption(context, title, content, positiveText, negativeText, positiveAction, cancelable)
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}
